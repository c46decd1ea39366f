/*
 * Deserialization bridge for vents. readResolve builds an eltabex.domain.geom.Vent from the stored
 * surface, rectangle bounds, fire-spread data, normal, texture origin and mapper, louver, custom
 * FDS properties, enabled flag and open properties. The nested VentGeom resolves into
 * eltabex.domain.geom.Vent.VentGeom in the same way. The remaining overrides return null, false or
 * zero, or do nothing.
 */
package eltabex.legacy.v76.domain.geom;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import javax.vecmath.Point2d;
import javax.vecmath.Vector3d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.rasterization.IFDSObjProps;

import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

public class Vent
extends AFDSObject
implements ISurfObj {

    static final long serialVersionUID = 1;

    private Surface d_surf;
    private AARectangle d_quad;
    private Vector3d d_normal;
    private TexOrigin d_texOrigin;
    /**
     * Held as Object, then cast to IElemSource when resolved. A stored value of another type makes
     * readResolve throw; null passes through.
     */
    private Object d_texMapper;

    private Vector3d d_louver;
    private eltabex.domain.geom.Vent.OpenProps d_openProps;

    /**
     * Optional. When it is null, the resolved vent gets a null spread rate and a null source.
     */
    private FireSpread d_fireSpread;

    public static class VentGeom extends AARectangle {

        static final long serialVersionUID = 1197847271739936759L;

        /**
         * The initializer is not a compile-time constant, so these fields are not inlined.
         * Deserialization fills them from the stream even though they are final.
         */
        public final Vector3d normal = null;
        public final FireSpread fireSpread = null;
        public final Vector3d louver = null;
        public final UnitDouble radius = null;

        private Object readResolve()
        throws ObjectStreamException {
            // The fire source point comes only from fireSpread; its spread rate is not passed on.
            final UnitPoint3D p3d =
                (fireSpread == null ? null : fireSpread.d_source);
            // Passes this object as the rectangle argument, since a VentGeom is itself an
            // AARectangle.
            return new eltabex.domain.geom.Vent.VentGeom(
                this, normal, p3d, louver, radius
            );
        }
    }

    private Object readResolve()
    throws ObjectStreamException {
        // d_quad must be non-null. Its plane, plane value, bounds and flipped flag are copied into
        // a new AARectangle.
        final eltabex.domain.geom.Vent resolvedVent =
            new eltabex.domain.geom.Vent(
                getName(),
                d_surf,
                new AARectangle(
                    d_quad.d_plane,
                    d_quad.d_planeVal,
                    d_quad.d_minx,
                    d_quad.d_miny,
                    d_quad.d_maxx,
                    d_quad.d_maxy,
                    d_quad.flipped
                ),
                (d_fireSpread == null ? null : d_fireSpread.d_spreadRate),
                (d_fireSpread == null ? null : d_fireSpread.d_source)
            );

        resolvedVent.setNormal(d_normal);
        resolvedVent.setTextureOrigin(d_texOrigin);
        final Map<String, IElemSource<Point2d>> texMappers =
            Collections.singletonMap("uvset", (IElemSource<Point2d>)d_texMapper);
        resolvedVent.setTexMappers(texMappers);
        resolvedVent.setLouver(d_louver);

        resolvedVent.setCustomFDSProps(getCustomFDSProps());
        resolvedVent.setEnabled(isEnabled());

        // Open properties are set only when present. Otherwise the resolved vent keeps whatever it
        // had from construction.
        if (d_openProps != null) {
            resolvedVent.setOpenProps(
                new eltabex.domain.geom.Vent.OpenProps(
                    d_openProps.temp,
                    d_openProps.pressure
                )
            );
        }

        return resolvedVent;
    }

    public Vent(final String name) {
        super(name);
    }

    @Override
    public IFDSObjProps getFragGenerator() {
        return null;
    }

    @Override
    public boolean isControllable() {
        return false;
    }

    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props) {
        return null;
    }

    @Override
    public void getCustomFDSTypes(Collection<String> recTypes) {
    }

    @Override
    public IGeomNode getGeom() {
        return null;
    }

    @Override
    public void setGeom(IGeomNode geom) {
    }

    @Override
    public Predicate<Surface> getSurfFilter() {
        return null;
    }

    @Override
    public IModelObj getRestoreObject() {
        return null;
    }

    @Override
    public void imprint(IModelObj obj) {
    }

    @Override
    public Surface[] getSurfaces() {
        return null;
    }

    @Override
    public void setSurfaces(Surface[] surfs) {
    }

    @Override
    public int getNumFaces() {
        return 0;
    }

    @Override
    public TexOrigin getTextureOrigin() {
        return null;
    }

    @Override
    public void setTextureOrigin(TexOrigin origin) {
    }
}
