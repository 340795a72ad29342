// Stand-in for Forge's LazyOptional: a value that is made on first use, or none.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike Forge's, it has no invalidate() or invalidation listeners, so a value, once made, stays.
 */
public class LazyOptional<T> {
	private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
	private final Supplier<T> supplier;
	private T value;

	private LazyOptional(Supplier<T> supplier) {
		this.supplier = supplier;
	}

	public static <T> LazyOptional<T> of(Supplier<T> supplier) {
		return supplier == null ? empty() : new LazyOptional<>(supplier);
	}

	@SuppressWarnings("unchecked")
	public static <T> LazyOptional<T> empty() {
		return (LazyOptional<T>) EMPTY;
	}

	@SuppressWarnings("unchecked")
	public <X> LazyOptional<X> cast() {
		return (LazyOptional<X>) this;
	}

	private T resolve() {
		if (value == null && supplier != null) value = supplier.get();
		return value;
	}

	public boolean isPresent() {
		return resolve() != null;
	}

	public void ifPresent(Consumer<? super T> consumer) {
		T v = resolve();
		if (v != null) consumer.accept(v);
	}

	public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
		T v = resolve();
		if (v == null) return empty();
		U mapped = mapper.apply(v);
		return mapped == null ? empty() : new LazyOptional<>(() -> mapped);
	}

	public T orElse(T other) {
		T v = resolve();
		return v != null ? v : other;
	}
}
