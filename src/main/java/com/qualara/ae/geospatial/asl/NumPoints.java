/*
 * Implements the curried function numPoints, which counts how many points of a second argument lie
 * within the shapes of a first geometry. The first apply captures the geometry. The returned
 * FunctionDef takes the point list, validates only the first geometry and calls eval, which uses
 * the GeometryAPI service.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.RealType;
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
import java.util.List;

public class NumPoints extends FunctionDef implements Polymorphic{
	private TypeParam t = new TypeParam("T");
	private ListType SHAPE_TYPE = new ListType(t);
	/**
	 * The second argument is typed as a list of lists of reals, and the final result as an int.
	 */
	private ListType POINTS_TYPE = new ListType(new ListType(RealType.get()));
	private FunctionType pointsFunctionType = new FunctionType(POINTS_TYPE, IntType.get());
	private FunctionType type = new FunctionType(SHAPE_TYPE, pointsFunctionType);

	public NumPoints() {
	}

	@Override
	public Object apply(Object value) throws EvaluationException {
		final VList geometry1 = (VList) value;
		return new FunctionDef() {

			@Override
			public FunctionType getType() {
				return pointsFunctionType;
			}

			@Override
			public Object apply(Object value) throws EvaluationException {

				final VList geometry2 = (VList) value;
				if (!GeometryUtils.validate(geometry1)) {
					return null;
				}

				return eval(geometry1, geometry2);
			}

		};
	}

	/**
	 * Each point counts at most once, because the break stops at the first shape for which within
	 * is true. So a point inside two overlapping shapes adds 1, not 2. Example: three points, two
	 * of them inside some shape, give 2; an empty point list gives 0.
	 */
	protected long eval(VList geometry1, VList geometry2) {
		long numPoints = 0;
		GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
		Collection<Shape> shapes1 = GeometryUtils.buildShapes(geometry1, null, false); 
		List<Point> pointsList = GeometryUtils.buildPointsList(geometry2);
		for (Point point : pointsList) {
			for(Shape shape1 : shapes1){
				if(geometryAPI.within(point, shape1)) {
					numPoints++;
					break;
				}
			}
		}
		return numPoints;
	}
	
	
	
	@Override
	public String getName() {
		return "numPoints";
	}

	@Override
	public FunctionType getType() {
		return type;
	}

	@Override
	public FunctionDef buildWithArgTypes(Type... argTypes) {
		return new NumPoints();
	}
}
