package base;

// Base of ReaderManager; it gives nothing to inherit.
public abstract class ManagerBase {
}
