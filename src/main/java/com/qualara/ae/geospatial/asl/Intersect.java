/*
 * Implements the two-argument curried function intersect, which returns the intersections of two
 * geometries as a list of coordinate lists. The first apply captures the first geometry and
 * returns a FunctionDef whose apply takes the second, validates both and calls eval. eval asks the
 * GeometryAPI service for the intersection of every shape pair and flattens the results.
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

public class Intersect extends FunctionDef implements Polymorphic {

	
	private ListType listOfT = new ListType(new TypeParam("T"));
	private ListType listOfK = new ListType(new TypeParam("K"));
	/**
	 * Signature list<T> -> list<K> -> list<list<real>>; resultType is what the inner FunctionDef
	 * reports once the first argument is applied.
	 */
	private FunctionType resultType = new FunctionType(listOfK, new ListType(new ListType (RealType.get())));
	private FunctionType type = new FunctionType(listOfT, resultType);

	public Intersect() {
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
				// Either geometry failing validation makes the result null instead of a list.
				if (!GeometryUtils.validate(geometry1, geometry2)) {
					return null;
				}
				return eval(geometry1, geometry2);
			}

		};
	}

	/**
	 * Intersections are appended with shapes1 as the outer loop and shapes2 as the inner loop. A
	 * pair whose intersection is null or has no coordinates adds nothing, so disjoint inputs give
	 * an empty VList rather than null.
	 */
	protected VList eval(VList geometry1, VList geometry2) {
		List<VList> intersectionShape = new ArrayList<VList>();
		GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
		Collection<Shape> shapes1 = GeometryUtils.buildShapes(geometry1, null, false); 
		Collection<Shape> shapes2 = GeometryUtils.buildShapes(geometry2, null, false);
		for (Shape shape1 : shapes1) {
			for (Shape shape2 : shapes2) {
				Shape intersection = geometryAPI.intersect(shape1, shape2);
				if(intersection != null && intersection.getCoordinates().size() > 0 ){
					intersectionShape.addAll(GeometryUtils.toVLists(intersection));
				}				
			}
		}
		return new VList(intersectionShape.toArray());
	}

	@Override
	public String getName() {
		return "intersect";
	}

	@Override
	public FunctionType getType() {
		return type;
	}

	@Override
	public FunctionDef buildWithArgTypes(Type... argTypes) {
		// The argument types are ignored; each call returns a fresh instance.
		return new Intersect();
	}
}
