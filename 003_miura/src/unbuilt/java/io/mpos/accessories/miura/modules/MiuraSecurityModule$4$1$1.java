/*
 * Forwards the encryption status read after the import step to the outer activate listener. It
 * reports the module's own accessory, not the accessory passed in.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

/*default*/ final class MiuraSecurityModule$4$1$1 implements EncryptionGetStatusListener {
	private MiuraSecurityModule$4$1 parent;
	/*default*/ MiuraSecurityModule$4$1$1 (MiuraSecurityModule$4$1 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void success(Accessory accessory, EncryptionDetails details) {
		// Success always passes false as the third argument.
		this.parent.outer.listener.success(this.parent.outer.module.mAccessory, details, false);
	}
	
	@Override
	public final void failure(Accessory accessory, MposError err) {
		this.parent.outer.listener.failure(this.parent.outer.module.mAccessory, err);
	}
}
