package kotlin.runtime;

/** Base of the {@code StandardKt} facade (the multifile parts' common parent); the facade's members come from the Kotlin standard library. */
public abstract class StandardKtBase {
}
