/*
 * Single shared factory that turns a component kind and an optional id into a model object. A
 * CONCEPT with an id is loaded through the Concept constructor, while a null or unmatched kind
 * yields null.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;

public class ComponentFactory {
	
	private static ComponentFactory instance=new ComponentFactory();
	
	private ComponentFactory(){}
	
	public VersionedComponent getComponent(EnumComponent componentEnum, String id){
		if(componentEnum == null){
			return null;
		}
		if(componentEnum == EnumComponent.CONCEPT && id == null ){
			return new Concept();
		}else if(componentEnum == EnumComponent.CONCEPT ){
			try {
				return new Concept(id);
			} catch (Exception e) {
				// A failed concept load is logged and falls through to the final return, so the
				// caller gets null rather than an exception.
				StackTraceElement elem[] = e.getStackTrace();
				String errorLog = e.getClass() + "\r\n" + "Class Name: "
						+ elem[0].getClassName() + "\r\n" + "Method Name: "
						+ elem[0].getMethodName() + "\r\n" + "Line Number: "
						+ elem[0].getLineNumber() + "\r\n" + "Message: "
						+ e.getMessage();
				Logger.logException(errorLog);
			}
		}else if(componentEnum == EnumComponent.DESCRIPTION ){
			return new Description();
		}else if(componentEnum == EnumComponent.RELATIONSHIP ){
			return new Relationship();
		}
		
		return null;
	}
	
	public static ComponentFactory getInstance(){
		return instance;
	}
	
	
}
