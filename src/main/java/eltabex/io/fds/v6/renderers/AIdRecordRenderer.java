package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Base of the writers of the records of objects named by an ID (MATL, PART), written where a
 * written record refers to the object. Read back, a record with an ID is handed to the subclass.
 */
public abstract class AIdRecordRenderer extends AFDS6Renderer implements IFDS6Reader {
	private final String d_recName;
	private final Class<? extends IPyroObject> d_type;

	protected AIdRecordRenderer(String recName, Class<? extends IPyroObject> type) {
		d_recName = recName;
		d_type = type;
	}

	/** Makes the object of the ID read, with the record's values, a part of the model read into. */
	protected abstract void read(FDSParser.Context ctx, FDSRenderRecord rec, String id);

	/** Sets the record's values besides the ID; none unless the subclass has some. */
	protected void renderValues(FDSRenderRecord rec, IPyroObject o) {
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(d_type);
	}

	@Override
	public boolean isReferencedOnly() {
		// Such records are written only where another written record refers to them.
		return true;
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		FDSRenderRecord rec = FDS6Const.newRenderRecord(d_recName);
		// Objects of the type must be INamed.
		rec.setValue("ID", id(props, (INamed) o));
		renderValues(rec, o);
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add(d_recName);
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String id = rec.getString("ID");
		// A record without an ID is not read and is kept as it stands.
		if (id == null)
			return false;
		read(ctx, rec, id);
		return true;
	}
}
