/*
 * Exposes only what it inherits from StandardKtBase; the private constructor stops outside code
 * creating instances.
 */
package kotlin.runtime;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 2}, d1 = {"kotlin/StandardKt__StandardKt", "kotlin/StandardKt__SynchronizedKt"}, xi = 1, k = 4, mv = {1, 1, 8})
public final class StandardKt extends StandardKtBase {
   private StandardKt() {
   }
}
