/*
 * Implements the curried function overlap, which reports whether two geometries overlap. After the
 * second argument is applied, both geometries are validated. eval then compares every shape pair
 * through the GeometryAPI service and keeps a separate count of point-on-point matches.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Point;
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

public class Overlap extends FunctionDef implements Polymorphic {

	private ListType listOfT = new ListType(new TypeParam("T"));
	private ListType listOfK = new ListType(new TypeParam("K"));
	/**
	 * Signature list<T> -> list<K> -> boolean; resultType belongs to the FunctionDef returned
	 * after the first argument.
	 */
	private FunctionType resultType = new FunctionType(listOfK, BooleanType.get());
	private FunctionType type = new FunctionType(listOfT, resultType);

	public Overlap() {
	}

	@Override
	public Object apply(final Object value) throws EvaluationException {
		final VList geometry1 = (VList) value;
		return new FunctionDef() {

			@Override
			public FunctionType getType() {
				return resultType;
			}

			@Override
			public Object apply(Object value) throws EvaluationException {
				final VList geometry2 = (VList) value;
				if (!GeometryUtils.validate(geometry1, geometry2)) {
					return null;
				}
				return eval(geometry1, geometry2);
			}

		};
	}

	protected boolean eval(VList geometry1, VList geometry2) {
		GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
		Collection<Shape> shapes1 = GeometryUtils.buildShapes(geometry1, null, false); 
		Collection<Shape> shapes2 = GeometryUtils.buildShapes(geometry2, null, false);
		// Counts Point pairs where one contains the other; any pair that is not two points resets
		// the count to 0.
		int matchingPoints = 0;
		for (Shape shape2 : shapes2) {
			for (Shape shape1 : shapes1) {
				// Any pair reported by geometryAPI.overlap ends the search with true.
				if(geometryAPI.overlap(shape1, shape2)) {
					return true;
				}
				
				// Hack for overlaps of matching points
				if(shape1 instanceof Point && shape2 instanceof Point){
					if(geometryAPI.contain(shape1, shape2))
							matchingPoints++;
				} else {
					matchingPoints = 0;
				}
					
			}
		}
		// With no overlap found, the point count decides: it must be above 0 and below the smaller
		// shape count. Example: three points against two points with one matching pair gives 1 <
		// 2, so true. If both points of the second list match, the count 2 is not below 2, so
		// false.
		return matchingPoints > 0 && matchingPoints < Math.min(shapes1.size(), shapes2.size());
	}

	@Override
	public String getName() {
		return "overlap";
	}

	@Override
	public FunctionType getType() {
		return type;
	}

	@Override
	public FunctionDef buildWithArgTypes(Type... argTypes) {
		return new Overlap();
	}
}
