package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.tasks.Tasks;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Writes the HEAD record of a model: the CHID of its results, the one the write is given or else
 * the one made from the model's file name and active scenario, and the model's title. Read back, the
 * title is kept and the CHID dropped: a model's CHID is made from where it is written.
 */
public class HeadRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(PyroMod.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		PyroMod mod = (PyroMod) o;
		// A CHID given to the write wins over the one made from the file name.
		String chid = props.getProps().getChid();
		if (chid == null) {
			// The file name is used only when the running application's mediator is this model;
			// otherwise null is passed on.
			String fileName = EltaBex.getAppOpt().filter(app -> app.getMediator() == mod).map(EltaBex::getFilename)
				.orElse(null);
			chid = FDSRenderer.getChidUsAscii(fileName, FDSRenderer.getDefaultScenarioNameForChid(mod.getScenarios()));
		}
		FDSRenderRecord rec = FDS6Const.newRenderRecord("HEAD");
		rec.setValue("CHID", chid);
		if (mod.getSimParams().getTitle() != null)
			rec.setValue("TITLE", mod.getSimParams().getTitle());
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("HEAD");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String title = rec.getString("TITLE");
		SimParams params = ctx.getModel().getSimParams();
		if (title != null)
			Tasks.taskReplaceRef(ctx.getUndo(), params.getTitle(), title, params::setTitle);
		// The other parameters, CHID among them, are taken so they are not kept on the model.
		rec.takeUnreadProps();
		return true;
	}
}
