/*
 * Implements the ASL function contain, curried over two geometry lists and giving a boolean. After
 * validation, eval builds shapes from both lists. It reports true only when every shape of the
 * second geometry lies inside at least one shape of the first, as judged by the registered
 * geometry service's contain test.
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
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

public class Contain extends FunctionDef implements Polymorphic {

	private ListType listOfT = new ListType(new TypeParam("T"));
	private ListType listOfK = new ListType(new TypeParam("K"));
	private FunctionType listKToBooleanFn = new FunctionType(listOfK, BooleanType.get());
	private FunctionType type = new FunctionType(listOfT, listKToBooleanFn);
	
	/**
	 * {@inheritDoc}
	 */
	public Object apply(Object value) throws EvaluationException {
		// The first geometry is captured by the returned function, and validation waits until the
		// second geometry arrives.
		final VList geometry1 = (VList) value;
		return new FunctionDef(){
			
			 @Override
	            public FunctionType getType()
	            {
	                return listKToBooleanFn;
	            }
			
			public Object apply(Object value) throws EvaluationException {
				final VList geometry2 = (VList) value;
				// Invalid geometry gives null rather than false.
				if (!GeometryUtils.validate(geometry1, geometry2)){
					return null;
				}
				return eval(geometry1, geometry2);
			}
			
		};
	}
	
	/**
	 * For each shape of the second geometry, the first geometry's shapes are searched for one that
	 * contains it. The first uncovered shape ends the search with false.
	 */
	protected boolean eval(VList geometry1, VList geometry2) {
	    GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
		Collection<Shape> shapes1  = GeometryUtils.buildShapes(geometry1, null, false);
		Collection<Shape> shapes2  = GeometryUtils.buildShapes(geometry2, null, false);
		boolean isContained = false;
		for (Shape s2 : shapes2) {
			// The flag is reset for each shape so that success on an earlier shape cannot carry
			// over to this one.
			isContained = false;
			for (Shape s1 : shapes1) {				
				if (geometryAPI.contain(s1, s2)) {
					isContained = true;
					break;
				}
			}
			if (!isContained){
				return false;
			}
		}
		// Reached only when every shape was covered or the second geometry yielded no shapes; in
		// the empty case the initial false is returned. Example: first {A}, second {B, C}; if A
		// contains B but not C, the method returns false at C.
		return isContained;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "contain";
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
		return new Contain();
	}

}
