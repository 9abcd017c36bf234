package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * <h1>ComponentFactory.java</h1> 
 * 
 * <p> This is a factory for the component objects.</p>
 * 
 * <p>ComponentFactory class has one single static instance of itself (name - instance) that is always available from the start.</p>
 * <p>The lifecycle of single instance of this class ends at following case:</p>
 * 
 * <pre>
 * {@code vm shutdown;} //destructor is not available for Java JVM
 * </pre>
 */

public class ComponentFactory {
	/*
	 * Records exceptions if any occur
	 */
	private static final Logger logger = LogManager.getLogger(ComponentFactory.class);
	
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static ComponentFactory instance = new ComponentFactory();

	private ComponentFactory() {

	}
	
	/**
	 * A null enum, or a type not handled below, returns null. componentId is used only for
	 * CONCEPT.
	 */
	public VersionedComponent getComponent(EnumComponent enumComponent, String componentId) {

        if (enumComponent == null) {
            return null;
        }

        // With no id, an empty Concept is returned and nothing is loaded from the database.
        if (enumComponent == EnumComponent.CONCEPT && componentId == null) {
            return new Concept();
        }
        
        if (enumComponent == EnumComponent.CONCEPT) {
            try {
				return new Concept(componentId);
			} catch (Exception e) {
				 // Any failure while loading the concept is logged, and null is returned instead
				 // of throwing.
				 final StackTraceElement[] stackTracE = e.getStackTrace();
				    final String msg =e.getClass()+ "\r\n"+ "Class Name: "+stackTracE[0].getClassName()+ "\r\n"+ "Method Name: "+stackTracE[0].getMethodName()+ "\r\n"+ "Line Number: "+stackTracE[0].getLineNumber()+ "\r\n"+ "Message: "+e.getMessage();
				    logger.error(LoggerUtility.Exception,msg);
			}
            return null;
        }

        if (enumComponent == EnumComponent.DESCRIPTION) {
            return new Description();
        }

        if (enumComponent == EnumComponent.RELATIONSHIP) {
            return new Relationship();
        }

        if (enumComponent == EnumComponent.CONCRETERELATIONSHIP) {
            return new ConcreteRelationship();
        }

        if (enumComponent == EnumComponent.SIMPLEMAP) {
            return new SimpleMapRefset();
        }
        return null;
    }

    public static ComponentFactory getInstance() {
        return instance;
    }
}
