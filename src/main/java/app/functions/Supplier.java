package app.functions;

public interface Supplier {
	Object supply();
}
