package sengine.calc;

/**
 * Graphs played one after another; the length is the sum of theirs.
 */
public class CompoundGraph extends Graph {
	final Graph[] graphs;
	
	/** Every caller passes false for the second argument; its meaning is unknown and it is not used. */
	public CompoundGraph(Graph[] graphs, boolean unused) {
		super(lengthOf(graphs));
		this.graphs = graphs;
	}
	
	private CompoundGraph() {
		this(new Graph[0], false);	// for Kryo
	}
	
	static float lengthOf(Graph[] graphs) {
		float length = 0;
		for (Graph g : graphs)
			length += g.getLength();
		return length;
	}
	
	@Override
	public float generate(float t) {
		// The last graph also takes any time past the end.
		int last = graphs.length - 1;
		for (int c = 0; c < last; c++) {
			Graph g = graphs[c];
			if (t < g.getLength())
				return g.generate(t);
			t -= g.getLength();
		}
		return graphs[last].generate(t);
	}
}
