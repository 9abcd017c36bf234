/*
 * Builds empty model objects for a given EnumComponent value through one shared factory instance.
 * A concept with an id is the only case that loads data, which it does through the Concept
 * constructor.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;

/**
 * ComponentFactory is a class to create Component objects like
 * SimpleMapRefset,Concept,etc.
 * 
 */
public class ComponentFactory {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static ComponentFactory instance=new ComponentFactory();
	
	private ComponentFactory(){
		
	}
	
	/**
	 * Gets the component.
	 * 
	 * @param ec component type
	 * @param id component id
	 * @return the component
	 */
	public VersionedComponent getComponent(EnumComponent ec, String id) {
		// A null type gives null instead of an exception.
		if (ec == null)
			return null;
		// Without an id, the concept is built empty and no database lookup happens.
		if (ec == EnumComponent.CONCEPT && id == null)
			return new Concept();
		if (ec == EnumComponent.CONCEPT){
      try{
        // The Concept(String) constructor loads the concept from the database, so SQL or parse
        // failures surface here.
        return new Concept(id);
      }catch(Exception e){
        // Only the first stack frame is logged, together with the exception class and message, and
        // the caller receives null instead of the exception.
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append(e.getClass()).append("\r\n");
        errorMessage.append("Class Name: ").append(stackTraceElements[0].getClassName()).append("\r\n");
        errorMessage.append("Method Name: ").append(stackTraceElements[0].getMethodName()).append("\r\n");
        errorMessage.append("Line Number: ").append(stackTraceElements[0].getLineNumber()).append("\r\n");
        errorMessage.append("Message: ").append(e.getMessage());
        Logger.logException(errorMessage.toString());
        return null;
      }
    }
		if (ec == EnumComponent.DESCRIPTION)
			return new Description();
		if (ec == EnumComponent.RELATIONSHIP)
			return new Relationship();
		if (ec == EnumComponent.CONCRETERELATIONSHIP)
			return new ConcreteRelationship();
		if (ec == EnumComponent.SIMPLEMAP)
			return new SimpleMapRefset();
		// Any EnumComponent value not matched above also gives null.
		return null;
	}
	
	public static ComponentFactory getInstance(){
		return instance;
	}
	
}
