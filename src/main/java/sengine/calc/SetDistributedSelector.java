package sengine.calc;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Selects set elements with probabilities weighted by a distribution. The scan 
 * starts from the front of the set for the lower half of the random range and 
 * from the back for the upper half.
 */
public class SetDistributedSelector<T> extends SetSelector<T> {
	/** An array of the probabilities for each set element. */
	public final float[] distribution;
	/** An optimization that stores in advance the sum of all probability weights */
	public final float totalWeight;
	
	/**
	 * The distribution is expected to hold one weight per set element, in the same order.
	 * totalWeight is recomputed here, so the serializer never needs to store it.
	 */
	public SetDistributedSelector(T[] set, float distribution[]) {
		super(set);
		this.distribution = distribution;
		float total = 0;
		for (float d : distribution)
			total += d;
		this.totalWeight = total;
	}
	
	@Override
	public T select() {
		// The lower half maps onto weights counted from the front and the upper half onto weights
		// counted from the back, so each element keeps its share. With weights {1,3}, 0.2 gives
		// 0.8, which picks element 0, and 0.7 gives 1.2 from the back, which picks element 1.
		float total = (float)Math.random();
		if (total < 0.5f) {
			total *= totalWeight;
			int n = 0;
			while (n < set.length) {
				if (total < distribution[n]) break;
				total -= distribution[n++];
			}
			return set[n];
		} else {
			// Scan from the end of the set for the upper half of the range.
			total = (1f-total)*totalWeight;
			int n = set.length-1;
			while (n >= 0) {
				if (total < distribution[n]) break;
				total -= distribution[n--];
			}
			return set[n];
		}
	}
	
	@Override
	public SetSelector<T> instantiate() {
		// The new selector shares the same set and distribution arrays.
		return new SetDistributedSelector<T>(set, distribution);
	}
	
	@Override
	public void reset() {
		// Does nothing! The selector is stateless.
	}
	
	public static class KryoSerializer extends Serializer<SetDistributedSelector> {
		@Override
		public SetDistributedSelector<?> read (Kryo kryo, Input input, Class<SetDistributedSelector> cls) {
			final Object set[] = (Object[])kryo.readClassAndObject(input);
			final float distribution[] = (float[])kryo.readClassAndObject(input);
			return new SetDistributedSelector<Object>(set, distribution);
		}
		@Override
		public void write (Kryo kryo, Output output, SetDistributedSelector selector) {
			// Writes must stay in the order that read() reads them: the set first, then the
			// distribution.
			kryo.writeClassAndObject(output, selector.set);
			kryo.writeClassAndObject(output, selector.distribution);
		}
	}
	
}
