/*
 * Maps each ResponseGuardV4.Reject constant, by its ordinal, to a small case number for switch
 * statements over rejection reasons.
 */
package com.evrivo.reg.oald;

import com.evrivo.guard.ResponseGuardV4;

// Switch table that maps ResponseGuardV4.Reject constants to case indices
final class ResponseRejectSwitchMap {
	/**
	 * Sized to the enum's constant count. Slots for constants not listed below stay 0, which
	 * matches no case.
	 */
	static final int[] $SwitchMap$com$evrivo$guard$ResponseGuardV4$Reject = new int[ResponseGuardV4.Reject.values().length];

	static {
		// Each entry sits in its own try. If a constant is missing from the enum at run time,
		// NoSuchFieldError leaves only that slot at 0 and the other entries are still filled.
		try {
			$SwitchMap$com$evrivo$guard$ResponseGuardV4$Reject[ResponseGuardV4.Reject.INVALID.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$evrivo$guard$ResponseGuardV4$Reject[ResponseGuardV4.Reject.ACTIVATION_PERIOD_EXPIRED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$evrivo$guard$ResponseGuardV4$Reject[ResponseGuardV4.Reject.USAGE_PERIOD_EXPIRED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$evrivo$guard$ResponseGuardV4$Reject[ResponseGuardV4.Reject.MAX_USERS_EXCEEDED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$evrivo$guard$ResponseGuardV4$Reject[ResponseGuardV4.Reject.BLOCKED.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
