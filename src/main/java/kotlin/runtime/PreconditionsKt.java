/*
 * Exposes only members inherited from PreconditionsKtBase; final with a private constructor, so it
 * cannot be subclassed or instantiated from outside.
 */
package kotlin.runtime;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 2}, d1 = {"kotlin/PreconditionsKt__AssertionsJVMKt", "kotlin/PreconditionsKt__PreconditionsKt"}, xi = 1, k = 4, mv = {1, 1, 8})
public final class PreconditionsKt extends PreconditionsKtBase {
    private PreconditionsKt() {
    }
}
