package thunderheadeng.gui.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the maker's undo group, written from its callers: the undo entries of one named
 * user operation, undone together in reverse order.
 */
public class CompositeUndo implements UndoFramework.UndoOp {
	private final String d_name;
	private final List<UndoFramework.UndoOp> d_ops;

	CompositeUndo(String name, List<UndoFramework.UndoOp> ops) {
		d_name = name;
		d_ops = ops;
	}

	public String getName() {
		return d_name;
	}

	@Override
	public boolean isMajor() {
		return d_ops.stream().anyMatch(UndoFramework.UndoOp::isMajor);
	}

	@Override
	public CompositeUndo perform() {
		List<UndoFramework.UndoOp> inverse = new ArrayList<>(d_ops.size());
		for (UndoFramework.UndoOp op : d_ops.reversed())
			inverse.add(op.perform());
		return new CompositeUndo(d_name, inverse);
	}
}
