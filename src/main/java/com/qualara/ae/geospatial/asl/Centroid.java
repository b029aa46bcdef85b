/*
 * Implements the ASL function centroid, which maps a geometry list to a list of reals holding the
 * centroid's x and y. apply validates the geometry and checks that it yields shapes, returning
 * null if either check fails. eval then asks the registered geometry service for the centroid of
 * all shapes together. It raises an EvaluationException if the service gives no point.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.GeoSpatialMessages;
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Point;
import com.qualara.geometry.Shape;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

public class Centroid extends FunctionDef implements Polymorphic {

	private ListType SHAPE_TYPE = new ListType(new TypeParam("T"));

	private FunctionType type = new FunctionType(SHAPE_TYPE, new ListType(RealType.get()));
	
	/**
	 * {@inheritDoc}
	 */
	public Object apply(Object value) throws EvaluationException {
		final VList geometry = (VList) value;
		// Null is returned both for invalid geometry and for geometry that yields no shapes, so
		// eval's empty-list branch is reached only when eval is called directly.
		if (!GeometryUtils.validate(geometry) || !checkShapes(geometry)){
			return null;
		}
		return eval(geometry);
	}
	
	private boolean checkShapes(VList geometry) {
	    // The shapes are built here only to test that there are some; eval builds them again, so
	    // each call through apply parses the geometry twice.
	    Collection<Shape> shapes = GeometryUtils.buildShapes(geometry, null, false);
		return (shapes != null && shapes.size() > 0);
	}

	protected VList eval(VList geometry1) {
	    GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
	    
		Collection<Shape> shapes = GeometryUtils.buildShapes(geometry1, null, false);
		if (shapes.isEmpty()) {
			return new VList();
		}
		Point p = geometryAPI.centroid(shapes.toArray(new Shape[0]));
		// A null centroid from the service becomes an error whose message carries the type of the
		// first shape.
		if (p == null) {
			throw new EvaluationException(new LocMsg(GeoSpatialMessages.COULD_NOT_EVALUATE_CENTROID, shapes.iterator()
					.next().getType()));
		}
		// The result is a two-element list, x then y; a centroid at x 2 and y 3 gives [2.0, 3.0].
		return new VList(Double.valueOf(p.getX()), Double.valueOf(p.getY()));

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "centroid";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FunctionType getType() {
		return type;
	}

	/**
	 * {@inheritDoc}
	 */
	public FunctionDef buildWithArgTypes(Type... argTypes) {
		return new Centroid();
	}
}
