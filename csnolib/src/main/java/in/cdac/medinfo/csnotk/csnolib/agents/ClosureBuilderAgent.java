package in.cdac.medinfo.csnotk.csnolib.agents;

import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the transitive closure of is-a relationships from an RF2 relationships file. It writes
 * the closure to a tab separated temp file and loads that file through QueryManager.
 */
public class ClosureBuilderAgent {
	/**
	 * Field to hold the snomed ct releases file that would be processed to generate snomed
	 * closure table upload file.
	 */
	private String relFile;
	
	/**
	 * Type identifier of the is-a relationship.
	 */
	private String isRel = "116680003";
	
	/**
	 * Field to hold identifier for type of relationship for the purpose of 
	 * this release this would be applicable to "Inferred" relationships.
	 */
	private String inferredCharType = "900000000000011006";
	
	/**
	 * Instance of query manager.
	 */
	QueryManager qm = new QueryManager();
	
	private static final Logger logger = LogManager.getLogger(ClosureBuilderAgent.class);
	
	/**
	 * Method to set the releases file from which closure table is generated.
	 * @param file
	 */
	public void setrelFile(String file) {
		relFile = file;
	}
	
	/**
	 * A method to recursively build set of all the descendant for the given concept
	 * based on a graph.
	 * @param conceptId
	 * @param visited
	 * @param graph
	 * @return
	 */
	private Set<String> getAllDescendants(String conceptId, Set<String> visited, Map<String, Set<String>> graph) {
		// visited is shared by the whole walk from one root. A concept reached along several paths
		// is expanded once, and a cycle stops here. Returning an empty set loses nothing, because
		// the first visit already added that concept's descendants higher up.
		if (visited.contains(conceptId)) {
			return new HashSet<String>();
		}
		visited.add(conceptId);
		Set<String> successors = graph.get(conceptId);
		Set<String> result = null;
		if (null == successors || successors.isEmpty()) {
			result = new HashSet<String>();
		} else {
			Set<String> descendants = new HashSet<String>();
			for (String successor : successors) {
				// The successor is added before recursing, so it is included even when it was
				// visited already.
				descendants.add(successor);
				Set<String> res = getAllDescendants(successor, visited, graph);
				for (String r : res) {
					descendants.add(r);
				}
			}
			result = descendants;
		}
		return result;
	}
	
	/**
	 * Method to get immediate children for a concept from a given graph, typically the 
	 * reverse isa_relationship graph.
	 * @param conceptId
	 * @param graph
	 * @return
	 */
	private Set<String> getImmediateDescendants(String conceptId, Map<String, Set<String>> graph) {
		// Builds a new set from the graph entry, so callers can change the result without touching
		// the graph.
		Set<String> successors = graph.get(conceptId);
		Set<String> result = null;
		if (null == successors || successors.isEmpty()) {
			result = new HashSet<String>();
		} else {
			Set<String> descendants = new HashSet<String>();
			for (String successor : successors) {
				descendants.add(successor);
			}
			result = descendants;
		}
		return result;
	}
	
	/**
	 * Method to get the count of descendants for a given concept id. This actually is 
	 * a graph and not a tree, as the snomed ct hierarchy is a situation where we can have
	 * node with more than one parent.
	 * @param conceptid
	 * @param graph
	 * @return
	 */
	private Set<String> getCountOfDescendants(String conceptid, Map<String, Set<String>> graph) {
		// Unlike getAllDescendants there is no visited set. A descendant shared by several paths
		// is walked once per path, but the set keeps it only once. Example: A->B, A->C, B->D, C->D
		// gives {B, C, D}, size 3, with D walked twice.
		Set<String> successors = graph.get(conceptid);
		Set<String> result = null;
		if (null == successors || successors.isEmpty()) {
			result =  new HashSet<String>();
		} else {
			Set<String> descendants = new HashSet<String>();
			for (String successor : successors) {
				/**
				 * Add the node anyways. 
				 */
				descendants.add(successor);
				Set<String> res = getCountOfDescendants(successor, graph);
				/**
				 * If the node has further successors, build set of nodes from the successor
				 * node till a leaf node.
				 */
				for (String r : res) {
					descendants.add(r);
				}
			}
			result = descendants;
		}
		return result;
	}
	
	/**
	 * Method to build a closure table using the relationships definition
	 * Column 1 : Flattened Concept (Parent concept)
	 * Column 2 : Decedent Concept (Child concept)
	 * Column 3 : Count of descendents of this decedent concept
	 * Column 4 : 1 if the decedent concept is an immediate child, else 0
	 * @param quoted whether the fields of the release file are enclosed in double quotes
	 * @throws Exception 
	 */
	public void buildClosureTable (boolean quoted) throws Exception {
		String line;
		// The header row is written only before the first data row, so an empty graph yields a
		// file with no header.
		boolean fillHeader = true;
		
		/**
		 * Validate the relationships file before proceeding with the closure table 
		 * generation.
		 */
		if (null == relFile) {
			logger.error(LoggerUtility.ConsoleWithException,"Unexpected null relationships file.");
			throw new Exception("Unexpected null relationships file.");
		}
		
		File relationshipsFile = new File(relFile);
		File closureFile = File.createTempFile("closure", ".tmp");
		try {
		if (!relationshipsFile.exists()) {
			logger.error(LoggerUtility.ConsoleWithException,"relationships file does not exist.");
			throw new Exception("relationships file does not exist.");
		}
		
		BufferedReader bfrRelFileStream = new BufferedReader(new FileReader(relationshipsFile));
		PrintWriter closurefileStream =  new PrintWriter(new FileWriter(closureFile));
		try {
		/**
		 * Graph with key as parent code and value is set of children.
		 */
		Map<String, Set<String>> hierarchyGraph = new HashMap<String, Set<String>>();
		
		/**
		 * Read one line to check header consistency, if it is not rf2, 
		 * return.
		 */
		String header; 
		// Only a quoted header is stripped and lowercased, e.g. "\"Id\"\t..." becomes "id\t...".
		// An unquoted header must already start with lowercase "id".
		header = bfrRelFileStream.readLine();
		if (quoted && null != header) {
			header = header.replaceAll("\"", "").toLowerCase();
		}
		
		if (null == header || !header.startsWith("id")) {
			bfrRelFileStream.close();
			closurefileStream.flush();
			closurefileStream.close();
			logger.error(LoggerUtility.ConsoleWithException,"Unknown file format, not RF2.");
			throw new Exception("Unknown file format, not RF2.");
		}
		
		logger.info(LoggerUtility.ConsoleWithLog,"Have patience, transitive closure is being generated for SNOMED CT codes..");
		/**
		 * Read release file line by line and build graph of concepts for those
		 * where identifier for this concept is categorized as isa_relationship
		 * and where this is an inferred relationship.
		 */
		while ((line = bfrRelFileStream.readLine()) != null) {
			
			// split drops trailing empty strings, so a row ending in empty columns gives fewer
			// than 10 fields and aborts the run.
			String fields[] = line.split("\t");
			/*
			 * Strip the enclosing double quotes from every field.
			 */
			if(quoted) {
			  int c=0;
			  for(String field:fields) {
			 	 // Removes at most one quote at each end; quotes inside the field stay.
			 	 fields[c++]=field.replaceAll("^\"|\"$", "");
			  }
			}
			String strActive = null;
			String codeType = null;
			
			// Every row, including those the filters below would skip, must have exactly 10
			// columns.
			if (fields.length != 10) {
				bfrRelFileStream.close();
				closurefileStream.flush();
				closurefileStream.close();
				logger.error(LoggerUtility.ConsoleWithException,"Unexpected format of release file {}", fields.length);
				throw new Exception("Unexpected format of release file "+ fields.length);
			}
			
			strActive = fields[7];
			// Only rows whose column 7 holds the is-a type are kept, whatever the variable name
			// says.
			if (!isRel.equals(strActive)) {
				continue;
			}
			
			String stated = fields[2];
			// Rows whose column 2 is not "1" are skipped without notice.
			if (!stated.equals("1")) {
				continue;
			}
			
			codeType = fields[8];
			
			// Every is-a row that passes the filters must carry the inferred characteristic type.
			// One row with another value aborts the whole build.
			if (!inferredCharType.equals(codeType)) {
				bfrRelFileStream.close();
				closurefileStream.flush();
				closurefileStream.close();
				logger.error(LoggerUtility.ConsoleWithException,"Unexpected non inferred relationship");
				throw new Exception("Unexpected non inferred relationship");
			}
			
			// Column 4 is the child and column 5 the parent, so edges point from parent to child.
			String childCode = fields[4];
			String parentCode = fields[5];
			
			if (null == parentCode || parentCode.isEmpty()) {
					bfrRelFileStream.close();
					closurefileStream.flush();
					closurefileStream.close();
					logger.error(LoggerUtility.ConsoleWithException,"Empty parent {}", line);
					throw new Exception("Empty parent " + line);
			}
			if (null == childCode || childCode.isEmpty()) {
					bfrRelFileStream.close();
					closurefileStream.flush();
					closurefileStream.close();
					logger.error(LoggerUtility.ConsoleWithException,"Empty child {}",line);
					throw new Exception("Empty child "+ line);
			}
			/**
			 * Add to graph, key should be flattened concept.
			 */
			if (!hierarchyGraph.containsKey(parentCode)) {
				hierarchyGraph.put(parentCode, new HashSet<String>());
			}
			/**
			 * If the flattened concept is already in graph, then add the current 
			 * descendent concept as successor.
			 */
			hierarchyGraph.get(parentCode).add(childCode);
		}
		
		/**
		 * Graph has been built up, iterate over the graph to generate records for 
		 * closure table.
		 */
		for(String conceptId: hierarchyGraph.keySet()) {
			// Each root gets a fresh visited set. Sharing one across roots would leave out
			// concepts already reached from earlier roots.
			Set<String> reachable = getAllDescendants(conceptId, new HashSet<String>(), hierarchyGraph);
			Set<String> immChildren = getImmediateDescendants(conceptId, hierarchyGraph);
			/**
			 * Method getAllDescendants would return set of all the descendants
			 * nodes/concepts for the flattened concept, each of descendent
			 * nodes/concepts need to be separate rows in the closure table with
			 * count of reachable nodes.
			 */
			for (String r: reachable) {
				// Column 3 counts the distinct descendants of r, not of conceptId. Only concepts
				// that appear as parents become roots, so leaf concepts never head a row.
				Set<String> children = getCountOfDescendants(r, hierarchyGraph);
				/**
				 * For the very first iteration print header
				 */
				if (fillHeader) {
					// Rows are tab separated and end in CRLF.
					closurefileStream.print("Parent\tChild\tCountOfChildren\tIsImmediateChildren\r\n");
					fillHeader = false;
				}
				/**
				 * Print new row with descendent concept and count of children
				 */
				if(immChildren.contains(r))
					closurefileStream.print(conceptId+"\t"+ r +"\t"+ children.size() + "\t" +"1"+"\r\n");
				else
					closurefileStream.print(conceptId+"\t"+ r +"\t"+ children.size()+ "\t" +"0"+ "\r\n");
				closurefileStream.flush();
			}
		}
		
		// Both streams are closed before loading, so the whole file is on disk when QueryManager
		// reads it.
		bfrRelFileStream.close();
		closurefileStream.flush();
		closurefileStream.close();
		} finally {
			bfrRelFileStream.close();
			closurefileStream.close();
		}
		
		logger.info(LoggerUtility.ConsoleWithLog,"Loading SNOMED CT codes to closure table ....");
		QueryManager qm = new QueryManager();
		qm.loadClosureTable(closureFile);
		
		} finally {
		logger.info(LoggerUtility.ConsoleWithLog,"Cleaning temp......");
	
		// The temp file is removed once loading ends or the build aborts. A failed delete is not
		// reported.
		if(closureFile.delete()) {
			logger.info(LoggerUtility.ConsoleWithLog,"Deleted temporary closure file");
		}
		}
	}
}
