/*
 * Builds a transitive closure of the SNOMED CT "is a" hierarchy from a tab-separated relationships
 * release file and loads it into the database. buildClosureTable reads the file into a map from
 * each parent code to its direct children, then uses the three traversal helpers to write one row
 * per ancestor and descendant pair to a temporary file. That file goes to
 * QueryManager.loadClosureTable and is then deleted. setrelFile must be called first, because a
 * null path makes buildClosureTable throw.
 */
package in.cdac.medinfo.csnotk.csnolib.util;

import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;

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

public class ClosureBuilderAgent {
	
	private String relFile;
	/**
	 * Compared with column 7 (the relationship type) of each data row.
	 */
	private String isRel = "116680003";
	/**
	 * Every active row whose type equals isRel must carry this value in column 8, or the whole
	 * build aborts.
	 */
	private String inferredCharType = "900000000000011006";
	
	QueryManager qm = new QueryManager();
	
	private final static Logger logger = LogManager
			.getLogger(ClosureBuilderAgent.class);
				

	public void setrelFile(String relFile){
		
		this.relFile = relFile;
		
	}
	
	/**
	 * Depth-first union of all codes below parent. alreadyTraversed is shared across the
	 * recursion, so each code is expanded at most once; with A->B, A->C, B->D, C->D, D is reached
	 * through C after B, so the call returns empty, but D was already added and the result is
	 * {B,C,D}.
	 */
	private Set<String> getAllDescendants(String parent, Set<String> alreadyTraversed, Map<String,Set<String>> map){
		
		if(alreadyTraversed.contains(parent))
			return new HashSet<String>();
		
		alreadyTraversed.add(parent);
		
		Set<String> children = map.get(parent);
		
		if(children==null || children.isEmpty())
			return new HashSet<String>();
		
		Set<String> descendants =  new HashSet<String>();
		
		for(String child:children){
			
			descendants.add(child);
			Set<String> tmp = getAllDescendants(child, alreadyTraversed, map);
			
			for(String cod:tmp){
				
				descendants.add(cod);
				
			}
			
		}
		
		return descendants;
		
	}
	
	
	/**
	 * Returns only the direct children; buildClosureTable uses them to set the IsImmediateChildren
	 * flag.
	 */
	private Set<String> getImmediateDescendants(String parent, Map<String,Set<String>> map){
		
		Set<String> children = map.get(parent);
		
		if(children==null || children.isEmpty())
			return new HashSet<String>();
		
		Set<String> descendants =  new HashSet<String>();
		
		for(String child:children){
			
			descendants.add(child);
			
		}
		
		return descendants;
		
	}
	
	
	/**
	 * Same union as getAllDescendants but with no visited set, so shared subtrees are walked again
	 * on every call; the caller writes only the size of the result.
	 */
	private Set<String> getCountOfDescendants(String parent, Map<String,Set<String>> map){
		
		Set<String> children = map.get(parent);
		
		if(children==null || children.isEmpty())
			return new HashSet<String>();
		
		Set<String> descendants =  new HashSet<String>();
		
		for(String child:children){
			
			descendants.add(child);
			Set<String> tmp = getCountOfDescendants(child, map);
			
			for(String cod:tmp){
				
				descendants.add(cod);
				
			}
			
		}
		
		return descendants;
		
	}
	
	
	
	public void buildClosureTable(boolean isRF2) throws Exception{
		
		if(relFile == null){
			logger.error(LoggerUtility.ConsoleWithException,"Unexpected null relationships file.");
			throw new Exception("Unexpected null relationships file.");
		}
		
		File inputFile = new File(relFile);
	
		if(inputFile.exists() == false){
			logger.error(LoggerUtility.ConsoleWithException,"relationships file does not exist.");
			throw new Exception("relationships file does not exist.");
		}
		
		// Created before the try so the finally block can delete it on both success and failure.
		File tmpFile = File.createTempFile("closure", ".tmp");
		
		BufferedReader inputReader = null;
		
		PrintWriter outputWriter = null;
		
		try {
		
		inputReader = new BufferedReader(new FileReader(inputFile));
		
		outputWriter = new PrintWriter(new FileWriter(tmpFile));
		
		String currentLine;
		
		String[] splitLine;
		
		// maps each parent code to the set of its direct children
		Map<String,Set<String>> childParentMap = new HashMap<String,Set<String>>();
		
		if(isRF2){
			
			// RF2 headers have their quotes stripped and are lower-cased, so a header such as "ID"
			// still passes the startsWith("id") check below; other files must start with lowercase
			// id as they are.
			currentLine=inputReader.readLine();
			if(currentLine != null)
				currentLine=currentLine.replaceAll("\"", "").toLowerCase();
			
		}
		else{
			
			currentLine=inputReader.readLine();
			
		}
	
		
		
		if(currentLine == null || !currentLine.startsWith("id")){
			inputReader.close();
			outputWriter.flush();
			outputWriter.close();
			logger.error(LoggerUtility.ConsoleWithException,"Unknown file format, not RF2.");
			throw new Exception("Unknown file format, not RF2.");
		}
	
		String parent = null;
		String child = null;
		
		logger.info(LoggerUtility.ConsoleWithLog, "Have patience, transitive closure is being generated for SNOMED CT codes..");
		while((currentLine=inputReader.readLine())!=null){
		
			splitLine = currentLine.split("\t");
			
			if(isRF2){
				
				int i =0;
				
				for(String s:splitLine){
					
					// Removes at most one leading and one trailing double quote from each field.
					splitLine[i++] = s.replaceAll("^\"|\"$", ""); 
					
				}
				
				
			}
			
			parent = null;
			child = null;
					
			// Each data row must have exactly 10 fields: column 2 is the active flag, 4 the child,
			// 5 the parent, 7 the type and 8 the characteristic type.
			if(splitLine.length != 10){
				inputReader.close();
				outputWriter.flush();
				outputWriter.close();
				logger.error(LoggerUtility.ConsoleWithException,"Unexpected format of release file {}",splitLine.length);
				throw new Exception("Unexpected format of release file "+ splitLine.length);
			}
			
			// only active "is a" relationships are used
			if(isRel.equals(splitLine[7]) && splitLine[2].equals("1")){
			
				if(!inferredCharType.equals(splitLine[8])){
					inputReader.close();
					outputWriter.flush();
					outputWriter.close();
					logger.error(LoggerUtility.ConsoleWithException,"Unexpected non inferred relationship");
					throw new Exception("Unexpected non inferred relationship");
				}
				
				child = splitLine[4];
				parent = splitLine[5];
				
				if(parent == null || parent.isEmpty()){
					inputReader.close();
					outputWriter.flush();
					outputWriter.close();
					logger.error(LoggerUtility.ConsoleWithException,"Empty parent {}",currentLine);
					throw new Exception("Empty parent " + currentLine);
				}
							
				if(child == null || child.isEmpty()){
					inputReader.close();
					outputWriter.flush();
					outputWriter.close();
					logger.error(LoggerUtility.ConsoleWithException,"Empty child {}",currentLine);
					throw new Exception("Empty child " + currentLine);
				}
					
				
				// Children are kept in a set, so duplicate rows for the same pair collapse to one.
				if(!childParentMap.containsKey(parent))
					childParentMap.put(parent, new HashSet<String>());
				
				Set<String> children=childParentMap.get(parent);
				children.add(child);
				
			}
			
		}
		
		
		// Only codes that have at least one child become rows' Parent values; leaf codes appear
		// only in the Child column.
		Set<String> parents = childParentMap.keySet();
		
		Set<String> temp = null;
		
		Set<String> descendants;
		
		boolean isFirstTime = true;
		
		for(String code:parents){
			
			 temp = new HashSet<String>();
			 
			 // A fresh visited set for each root, so earlier roots do not hide descendants of
			 // later ones.
			 descendants = getAllDescendants(code, temp, childParentMap);
			 
			 // temp is reused to hold the direct children of code.
			 temp  = getImmediateDescendants(code, childParentMap);
			
			for(String dcode:descendants){
				
				// CountOfChildren counts all descendants of dcode, not just its direct children;
				// with B->D and D->E, dcode B gives 2, and a leaf gives 0.
				Set<String> dcodeDescendantsCount = getCountOfDescendants(dcode, childParentMap);
				
				// The header is written only before the first pair, so a file with no active is-a
				// rows produces an empty output file.
				if(isFirstTime){
				
					isFirstTime = false;
					
					outputWriter.print("Parent\tChild\tCountOfChildren\tIsImmediateChildren\r\n");
				}
				
				if(temp.contains(dcode))
					outputWriter.print(code+"\t"+dcode+"\t"+dcodeDescendantsCount.size()+"\t1\r\n");
				else
					outputWriter.print(code+"\t"+dcode+"\t"+dcodeDescendantsCount.size()+"\t0\r\n");
				
				outputWriter.flush();
			
				
			}
					
			
		}
		
		
		inputReader.close();
		outputWriter.flush();
		outputWriter.close();
		
		logger.info(LoggerUtility.ConsoleWithLog,"Loading SNOMED CT codes to closure table ....");
		
		// This local instance shadows the qm field.
		QueryManager qm = new QueryManager();
		
		qm.loadClosureTable(tmpFile);
		
		logger.info(LoggerUtility.ConsoleWithLog, "Cleaning temp......");
		
		if(tmpFile.delete())
			logger.info(LoggerUtility.ConsoleWithLog, "Deleted temporary closure file");
		} finally {
			// Closes the streams again on every path, including the early throws that already
			// closed them, and removes the temporary file even when loading fails.
			if(inputReader != null)
				inputReader.close();
			if(outputWriter != null)
				outputWriter.close();
			tmpFile.delete();
		}
	}
	

}
