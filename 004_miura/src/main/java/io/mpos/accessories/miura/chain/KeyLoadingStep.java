package io.mpos.accessories.miura.chain;

public enum KeyLoadingStep {
	//IMPORT sends the reset state command, INITIALIZE the clear state command
	IMPORT,
	INITIALIZE
	
}
