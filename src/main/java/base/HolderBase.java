package base;

// Base of ReaderHolder; it gives nothing to inherit.
public abstract class HolderBase {
}
