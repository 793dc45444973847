package io.mpos.accessories.miura.chains;

public enum P2PEOperation {
	//IMPORT sends the reset state command, INITIALIZE the clear state command
	IMPORT,
	INITIALIZE
	
}
