/*
 * Exposes only what it inherits from MathKtBase; the private constructor blocks instantiation.
 */
package kotlin.runtime;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 2}, d1 = {"kotlin/MathKt__BigNumbersKt", "kotlin/MathKt__NumbersKt"}, xi = 1, k = 4, mv = {1, 1, 8})
public final class MathKt extends MathKtBase {
    private MathKt() {
    }
}
