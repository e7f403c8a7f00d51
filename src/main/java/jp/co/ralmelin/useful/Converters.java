/*
 * Builds Converter instances from smaller parts. It can chain two or three converters through
 * intermediate types, swap a converter's direction, pair two throwing functions, and expose either
 * direction of a converter as a FunctionEx. The returned objects keep only the references passed
 * in and compute each result when called.
 */
package jp.co.ralmelin.useful;

import java.util.concurrent.ExecutionException;

import jp.co.ralmelin.util.function.FunctionEx;

public final class Converters {

	private static final class ComposeConverter<From, InterMediate, To> implements Converter<From, To> {

		private final Converter<From, InterMediate> toIntermediate;

		private final Converter<InterMediate, To> fromIntermediate;

		public ComposeConverter(Converter<From, InterMediate> toIntermediate, Converter<InterMediate, To> fromIntermediate) {
			this.toIntermediate = toIntermediate;
			this.fromIntermediate = fromIntermediate;
		}

		@Override
		public From invert(To to) throws ExecutionException {
			// Inversion undoes the stages in the opposite order: fromIntermediate inverts to the
			// intermediate type first, then toIntermediate inverts that to From.
			return toIntermediate.invert(fromIntermediate.invert(to));
		}

		@Override
		public To convert(From from) throws ExecutionException {
			return fromIntermediate.convert(toIntermediate.convert(from));
		}

	}

	public static <T, U, V> Converter<T, V> compose(Converter<T, U> c1, Converter<U, V> c2) {
		return new ComposeConverter<T, U, V>(c1, c2);
	}

	private static final class ReverseConverter<From, To> implements Converter<From, To> {

		private final Converter<To, From> reverse;

		public ReverseConverter(Converter<To, From> reverse) {
			this.reverse = reverse;
		}

		@Override
		public From invert(To to) throws ExecutionException {
			// The directions are swapped, so reversing a reversed converter again forwards each
			// call to the one first passed in.
			return reverse.convert(to);
		}

		@Override
		public To convert(From from) throws ExecutionException {
			return reverse.invert(from);
		}

	}

	public static <T, U> Converter<T, U> reverse(Converter<U, T> c1) {
		return new ReverseConverter<T, U>(c1);
	}

	public static <T, U, V, W> Converter<T, W> compose(Converter<T, U> c1, Converter<U, V> c2, Converter<V, W> c3) {
		// Nests to the left: c1 and c2 are composed first, so convert runs c1, c2, c3 and invert
		// runs c3, c2, c1.
		return compose(compose(c1, c2), c3);
	}

	public static <From, To, ToEx extends Exception, FromEx extends Exception> Converter<From, To> make(final FunctionEx<From, To, ToEx> toFunc, final FunctionEx<To, From, FromEx> fromFunc) {
		return new Converter<From, To>() {
			@Override
			public From invert(To to) throws ExecutionException {
				try {
					return fromFunc.call(to);
				} catch (Exception e) {
					throw new ExecutionException(e);
				}
			}

			@Override
			public To convert(From from) throws ExecutionException {
				try {
					return toFunc.call(from);
				} catch (Exception e) {
					throw new ExecutionException(e);
				}
			}
		};
	}

	/**
	 * converter and inverter each adapt one direction to FunctionEx and pass ExecutionException
	 * through unchanged.
	 */
	public static <From, To> FunctionEx<From, To, ExecutionException> converter(final Converter<From, To> converter) {
		return new FunctionEx<From, To, ExecutionException>() {
			@Override
			public To call(From value) throws ExecutionException {
				return converter.convert(value);
			}
		};
	}

	public static <From, To> FunctionEx<To, From, ExecutionException> inverter(final Converter<From, To> converter) {
		return new FunctionEx<To, From, ExecutionException>() {
			@Override
			public From call(To value) throws ExecutionException {
				return converter.invert(value);
			}
		};
	}

}
