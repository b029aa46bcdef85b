/*
 * Implements the ASL function area as a curried function: applying it to a geometry list returns a
 * second function that takes a unit string and yields a real. The inner function first validates
 * the geometry and returns null if validation fails. Otherwise eval builds shapes and sums their
 * area through the registered geometry service, either in degrees or converted to the given unit.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

public class Area extends FunctionDef implements Polymorphic {

	/**
	 * Type parameter T lets the geometry argument be a list of any element type.
	 */
	private ListType SHAPE_TYPE = new ListType(new TypeParam("T"));

	private FunctionType unitFn = new FunctionType(StringType.get(), RealType.get());
	private FunctionType type = new FunctionType(SHAPE_TYPE, unitFn);
	
	/**
	 * {@inheritDoc}
	 */
	public Object apply(Object value) throws EvaluationException {
		// The geometry is captured by the returned function, and validation waits until the unit
		// string is supplied.
		final VList geometry = (VList) value;
		return new FunctionDef(){
			
			 @Override
	            public FunctionType getType()
	            {
	                return unitFn;
	            }
			
			public Object apply(Object value) throws EvaluationException {
				final String areaType = (String) value;
				if (!GeometryUtils.validate(geometry)){
					return null;
				}
				return eval(geometry, areaType);
			}
			
		};
	}
	
	/**
	 * A null unit falls back to degrees, which uses area2D; any other unit uses area and then
	 * convertArea. An empty shape collection gives 0. Math.abs makes the result non-negative
	 * whatever sign the service returns.
	 */
	protected double eval(VList geometry, String areaType) {
	    GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
		Collection<Shape> shapes = GeometryUtils.buildShapes(geometry, null, false);
		
		if(areaType == null){
			areaType = GeometryUtils.AREA_DEGREES;		
		}
		double areaSum = 0;
		if (shapes.size() > 0) {
			if (areaType.equals(GeometryUtils.AREA_DEGREES)) {
				areaSum = geometryAPI.area2D(shapes.toArray(new Shape[0]));

			} else {
                areaSum = geometryAPI.area(shapes.toArray(new Shape[0]));
                areaSum = GeometryUtils.convertArea(areaSum, areaType);
			} 
		}

		return Math.abs(areaSum);		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "area";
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
		// Argument types are ignored; each call returns a fresh instance with its own type
		// objects.
		return new Area();
	}
}
