/*
 * Exists only to be read from a stream. readObject restores fields and repairs a missing tag set,
 * then readResolve returns a Viewpoint. That Viewpoint is built from the camera record and carries
 * the same enabled, visible, results-id and tag values. Its geometry methods report nothing.
 */
package eltabex.legacy.v182.domain.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Set;

import eltabex.domain.tags.Tag;
import eltabex.domain.view.AViewGeomProp;
import eltabex.domain.view.Viewpoint;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.CameraRecord;

public class CameraState extends AViewGeomProp<CameraRecord> {

    static final long serialVersionUID = 1;

    /**
     * Field initializers do not run when a Serializable object is read from a stream, so this
     * default alone cannot prevent null.
     */
    private Set<Tag> d_tags = Collections.emptySet();

    private CameraState(final CameraRecord record) {
        super(record);
    }

    private void readObject(final ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A stream without tags leaves the field null, and this check replaces it with an empty
        // set.
        if (d_tags == null) {
            d_tags = Collections.emptySet();
        }
    }

    private Object readResolve() {
        final Viewpoint result = new Viewpoint(get());
        result.setEnabled(isEnabled());
        result.setVisible(isVisible());
        result.setResultsId(getResultsId());
        // Never null here, because readObject completes before readResolve runs.
        result.setTags(d_tags);
        return result;
    }

    @Override
    public void setGeom(final IGeomNode geom) {
    }

    @Override
    public IGeomNode getGeom() {
        return GeomNodeUtil.EMPTY_NODE;
    }

    @Override
    public DisplayGeom getDisplayGeom(final IDisplayProps props) {
        return DisplayGeom.EMPTY;
    }
}
