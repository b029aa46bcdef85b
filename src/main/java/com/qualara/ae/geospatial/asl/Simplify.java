/*
 * Implements the one-argument function simplify. It validates a geometry, builds its shapes and
 * returns the GeometryAPI simplyfy result as a list of coordinate lists; an invalid geometry
 * yields null.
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
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Simplify extends FunctionDef implements Polymorphic {
	/**
	 * These types are static and shared by every instance; the signature is list<T> ->
	 * list<list<real>>, with no curried step.
	 */
	private static ListType SHAPE_TYPE = new ListType(new TypeParam("T"));
	private static FunctionType type = new FunctionType(SHAPE_TYPE , new ListType(new ListType(RealType.get())));

	public Simplify() {
	}

	@Override
	public Object apply(Object value) throws EvaluationException {

		final VList geometry1 = (VList) value;
		if (GeometryUtils.validate(geometry1)){
			return eval(geometry1);
		}
		return null;
	}


	protected VList eval(VList geometry1) {
		GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
		Collection<Shape> shapes = GeometryUtils.buildShapes(geometry1, null, false); 
		// No shapes means nothing to simplify, so an empty VList is returned without calling
		// simplyfy.
		if (shapes.isEmpty())
			return new VList();
		// All shapes are passed together, so several input shapes produce one simplified shape.
		Shape simplified = geometryAPI.simplyfy(shapes.toArray(new Shape[0]));
		List<VList> simplifiedShape = new ArrayList<VList>();

		// A null or coordinate-free result also gives an empty VList, so null comes back only for
		// invalid input.
		if (simplified != null && simplified.getCoordinates().size() > 0) {
			simplifiedShape.addAll(GeometryUtils.toVLists(simplified));
		}

		return new VList(simplifiedShape.toArray());
	}

	@Override
	public String getName() {
		return "simplify";
	}

	@Override
	public FunctionType getType() {
		return type;
	}

	@Override
	public FunctionDef buildWithArgTypes(Type... argTypes)  {
		return new Simplify();
	}
}
