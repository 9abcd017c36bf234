/*
 * Creates model components chosen by an EnumComponent value, returning them as VersionedComponent
 * through one shared instance from getInstance. A null kind, a kind with no branch here, or a
 * failed concept construction gives null rather than an exception.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComponentFactory {
private static final Logger logger = LogManager.getLogger(ComponentFactory.class);
/**
 * Created once when the class loads, so getInstance needs no locking.
 */
private static ComponentFactory instance = new ComponentFactory();

private ComponentFactory() {

}



public VersionedComponent getComponent(final EnumComponent component, final String id) {
	if(component == null){
		
		return null;
	}else if(component.equals(EnumComponent.CONCEPT) && id == null){
		// A null id picks the no-argument constructor.
		return (VersionedComponent)new Concept();
	}else if (component.equals(EnumComponent.CONCEPT) ) {
		try {
			return (VersionedComponent)new Concept(id);
		} catch (Exception e) {
			
			// The constructor's exception is logged and not rethrown, so control falls through to
			// the final return null.
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			
		}
	}else if(component == EnumComponent.DESCRIPTION){
		return (VersionedComponent)new Description();
		
	}else if(component == EnumComponent.RELATIONSHIP){
		return (VersionedComponent) new Relationship();
	}else if(component == EnumComponent.CONCRETERELATIONSHIP){
		return (VersionedComponent) new ConcreteRelationship();
	}else if(component == EnumComponent.SIMPLEMAP){
		return (VersionedComponent) new SimpleMapRefset();
	}
	
	// Reached for kinds with no branch above and after a Concept(id) failure.
	return null;
}

public static ComponentFactory getInstance(){
	return instance;
}


	
}
