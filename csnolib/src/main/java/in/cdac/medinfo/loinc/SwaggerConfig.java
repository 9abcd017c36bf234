/*
 * Builds the OpenAPI metadata that API documentation shows for this LOINC toolkit: a title, a
 * multi-paragraph description, a version, a support contact and a license. It does this as a
 * single Spring bean, and because the class is lazy, the bean is created only when something first
 * asks for it.
 */
package in.cdac.medinfo.loinc;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Contact;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.info.License;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@Lazy
public class SwaggerConfig {

	/**
	 * Only the info section is filled here; paths, servers and components stay empty on the
	 * returned object.
	 */
	@Bean
	public OpenAPI customOpenAPI() throws Exception {

	  // Each fluent setter returns its own object, so Info, Contact and License nest in one
	  // expression. The "\n\n" pairs split the description into separate paragraphs when it is
	  // rendered as Markdown.
	  return new OpenAPI().info( new Info()
			  .title("Acme’s Toolkit for LOINC") 
			  .description("Acme’s Toolkit for LOINC is a specially designed FOSS application for easy access and integration of LOINC standard in health care applications. Logical Observation Identifiers Names and Codes (LOINC®) is an international standard for laboratory tests, measurement, and observations.\n\nThe toolkit enables clinicians and researchers to find relevant LOINC codes from its components including, the long common name, short name, display name, and other related information.\n\nLOINC is a database and universal standard for identifying clinical information in electronic reports. It provides a set of universal names and identifier codes for identifying laboratory and clinical test results.\n\nLOINC has been recognized and adopted around the world as an international standard for laboratory observations and clinical measurements. It is also recommended for use in EHR Standards for India (2016) guidelines for coding tests, measurement, and observations.\n\n")
			  .version("2.0") 
			  .contact(new Contact().name("Sample Helpdesk Team").url("https://www.helpdesk.example").email("support@helpdesk.example"))
			  .license(new License().name("Apache 2.0").url("https://www.apache.org/licenses/")));
	}

}
