/*
 * Implements the ASL function closeTo as four curried steps: first geometry, second geometry,
 * threshold distance, then unit string, giving a boolean. Each step returns a nested FunctionDef
 * that captures the arguments so far and reports the matching tail of the type chain. Validation
 * and evaluation happen only when the unit string arrives. eval tests pairs of shapes, one from
 * each geometry, until one lies within the threshold.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.BooleanType;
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

public class CloseTo extends FunctionDef implements Polymorphic {

	private ListType listOfT = new ListType(new TypeParam("T"));
	private ListType listOfK = new ListType(new TypeParam("K"));

	private FunctionType stringToBooleanFn = new FunctionType(StringType.get(), BooleanType.get());
	private FunctionType realToBooleanFn = new FunctionType(RealType.get(), stringToBooleanFn);
	private FunctionType listKToRealFn = new FunctionType(listOfK, realToBooleanFn);
	/**
	 * The resulting chain is list of T, then list of K, then real, then string, then boolean; T
	 * and K are separate parameters, so the two geometries may have different element types.
	 */
	private FunctionType type = new FunctionType(listOfT, listKToRealFn);
		
	/**
	 * {@inheritDoc}
	 */
	public Object apply(Object value) throws EvaluationException {
		final VList geometry1 = (VList) value;
		return new FunctionDef(){
			
			 @Override
	            public FunctionType getType()
	            {
	                return listKToRealFn;
	            }
			
			public Object apply(Object value) throws EvaluationException {
				final VList geometry2 = (VList) value;
				return new FunctionDef(){
					
					 @Override
			            public FunctionType getType()
			            {
			                return realToBooleanFn;
			            }
					
					public Object apply(Object value) throws EvaluationException {
						// Any Number is accepted here and widened with doubleValue when the final
						// argument arrives.
						final Number distance = (Number) value;
						return new FunctionDef(){
							
							 @Override
					            public FunctionType getType()
					            {
					                return stringToBooleanFn;
					            }
							
							public Object apply(Object value) throws EvaluationException {
								final String distanceType = (String) value;
								// A rejected geometry yields null rather than false, so callers
								// can tell invalid input from a negative answer.
								if (!GeometryUtils.validate(geometry1, geometry2)){
									return null;
								}
								return eval(geometry1, geometry2, distance.doubleValue(), distanceType);
							}
							
						};
					}
					
				};
			}
			
		};
	}

	/**
	 * Returns true at the first pair whose distance is at most the threshold; the test is
	 * inclusive, so a distance equal to the threshold counts. If either geometry yields no shapes,
	 * no pair is tested and the result is false.
	 */
	protected boolean eval(VList geometry1, VList geometry2, Double distance, String distanceType) {
	    GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
	    
		Collection<Shape> shapes1 = GeometryUtils.buildShapes(geometry1, null, false);
		Collection<Shape> shapes2 = GeometryUtils.buildShapes(geometry2, null, false);
		
		if(distanceType == null){
			distanceType = GeometryUtils.DISTANCE_DEGREES;		
		}

		for (Shape s1 : shapes1) {
			for (Shape s2 : shapes2) {
				double minDistance;
				// Degrees use distance2D directly. Any other unit computes distance and converts
				// it first, so the threshold must be in that unit. Example: with pair distances 7
				// then 5 and a threshold of 5, the second pair returns true.
				if (distanceType.equals(GeometryUtils.DISTANCE_DEGREES)){
					minDistance = geometryAPI.distance2D(s1, s2);
				} else {
					minDistance = geometryAPI.distance(s1, s2);
                    minDistance = GeometryUtils.convertDistance(minDistance, distanceType);
				}

			    if (minDistance <= distance) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "closeTo";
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
		return new CloseTo();
	}
}
