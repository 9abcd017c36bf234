/*
 * Builds a transitive closure from a tab-separated relationship file whose first line starts with
 * "id", then hands the result to QueryManager.loadClosureTable. setrelFile must be called first,
 * or buildClosureTable throws. Kept rows fill a parent-to-children map. Every ancestor–descendant
 * pair in that map is written to a temp file, along with the descendant's own descendant count and
 * a flag that is 1 for a direct child. The three private helpers only read that map.
 */
package in.cdac.medinfo.csnotk.csnolib.agents;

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

public class ClosureBuilderAgent {

	/**
	 * Path set by setrelFile; buildClosureTable throws while it is null.
	 */
	private String relFile;
	
	/**
	 * Compared with field index 7 of each data row to select the rows to keep.
	 */
	private String isRel = "116680003";
	
	/**
	 * Every kept row must carry this value in field index 8, or the build aborts.
	 */
	private String inferredCharType = "900000000000011006";
	
	QueryManager qm = new QueryManager();
	
	public void setrelFile(String relFile){
		this.relFile = relFile;
	}
	
	/**
	 * The processed set is shared by the whole walk, so each node is expanded at most once and a
	 * node seen again adds nothing. Example with A->{B,C} and B->{C}: from A, B is added, B's walk
	 * adds C, and the later visit to C is skipped, so the result is {B,C}.
	 */
	private Set<String> getAllDescendants(String root, Set<String> processed, Map<String, Set<String>> depthMap){
		if(processed.contains(root)){
			return new HashSet<String>();
		}
		processed.add(root);
		Set<String> next = depthMap.get(root);
		if(next == null || next.isEmpty()){
			return new HashSet<String>();
		}
		Set<String> rets = new HashSet<String>();
		for(String child : next){
			rets.add(child);
			Set<String> descendants = getAllDescendants(child, processed, depthMap);
			for(String descendant : descendants){
				rets.add(descendant);
			}
		}
		return rets;
	}
	
	/**
	 * Returns a new set of root's direct children, empty when root has no entry.
	 */
	private Set<String> getImmediateDescendants(String root, Map<String, Set<String>> depthMap){
		Set<String> next = depthMap.get(root);
		if(next == null || next.isEmpty()){
			return new HashSet<String>();
		}
		Set<String> rets = new HashSet<String>();
		for(String child : next){
			rets.add(child);
		}
		return rets;
	}

	/**
	 * Same walk as getAllDescendants but with no visited set, so a shared subtree is walked again
	 * each time it is reached. Only the size is used, as the CountOfChildren column; a leaf gives
	 * 0.
	 */
	private Set<String> getCountOfDescendants(String root, Map<String, Set<String>> depthMap){
		Set<String> next = depthMap.get(root);
		if(next == null || next.isEmpty()){
			return new HashSet<String>();
		}
		Set<String> rets = new HashSet<String>();
		for(String child : next){
			rets.add(child);
			Set<String> descendants = getCountOfDescendants(child, depthMap);
			for(String descendant : descendants){
				rets.add(descendant);
			}
		}
		return rets;
	}
	
	
	public void buildClosureTable() throws Exception{
	
		if(this.relFile == null){
			throw new Exception("Unexpected null relationships file.");
		}
		File relFile = new File(this.relFile);
		File closuTemp = File.createTempFile("closure", ".tmp");
		closuTemp.deleteOnExit();
		if(!relFile.exists()){
			throw new Exception("relationships file does not exist.");
		}
		BufferedReader reader = new BufferedReader(new FileReader(relFile));
		PrintWriter writer = new PrintWriter(new FileWriter(closuTemp));
		String line;
		String[] fields;
		String parent;
		String child;
		int counter = 0;
		Map<String, Set<String>> childrenByParent = new HashMap<String, Set<String>>();
		line = reader.readLine();
		// An empty file also fails here, because readLine returns null.
		if(line == null || !line.startsWith("id")){
			reader.close();
			writer.flush();
			writer.close();
			throw new Exception("Unknown file format, not RF2.");
		}
		System.out.print("Have a patience transitive closure is being generated for SNOMED CT codes..");
		while((line = reader.readLine())!= null){
			fields = line.split("\t");
			parent = null;
			child = null;
			// String.split drops trailing empty strings, so a row ending in empty fields yields
			// fewer than 10 and is rejected.
			if(fields.length != 10){
				reader.close();
				writer.flush();
				writer.close();
				throw new Exception("Unexpected format of release file "+fields.length);
			}
			// Keeps only rows whose field 2 is "1"; field 4 is the child and field 5 the parent.
			if(isRel.equals(fields[7]) && fields[2].equals("1")){
				if(inferredCharType.equals(fields[8])){
					child = fields[4];
					parent = fields[5];
					if(parent == null || parent.isEmpty()){
						reader.close();
						writer.flush();
						writer.close();
						throw new Exception("Empty parent "+line);
					}
					if(child == null || child.isEmpty()){
						reader.close();
						writer.flush();
						writer.close();
						throw new Exception("Empty child "+line);
					}
					if(!childrenByParent.containsKey(parent)){
						childrenByParent.put(parent, new HashSet<String>());
					}
					// Children are held in a set, so repeated rows add one edge.
					childrenByParent.get(parent).add(child);
					counter++;
				}else{
					reader.close();
					writer.flush();
					writer.close();
					throw new Exception("Unexpected non inferred relationship");
				}
			}
			
		}
		boolean isFirst = true;
		Set<String> descendants;
		int counter2 = 0;
		Set<String> immediateDescendants;
		// Only map keys act as roots, so a node with no children never appears in the Parent
		// column.
		for(String root : childrenByParent.keySet()){
			counter2++;
			descendants = getAllDescendants(root, new HashSet<String>(), childrenByParent);
			immediateDescendants = getImmediateDescendants(root, childrenByParent);
			Set<String> cntDescendants;
			for(String descendant : descendants){
				cntDescendants = getCountOfDescendants(descendant, childrenByParent);
				// The header is written before the first pair; with no pairs, the temp file stays
				// empty.
				if(isFirst){
					writer.print("Parent\tChild\tCountOfChildren\tIsImmediateChildren\r\n");
					isFirst = false;
				}
				// With A->{B} and B->{C}, root A writes "A B 1 1" and "A C 0 0".
				if(immediateDescendants.contains(descendant)){
					writer.print(root+"\t"+descendant+"\t"+cntDescendants.size()+"\t1\r\n");
				}else{
					writer.print(root+"\t"+descendant+"\t"+cntDescendants.size()+"\t0\r\n");
				}
				writer.flush();
			}
			// Prints a progress dot every 100 roots.
			if(counter2%100 == 0){
				System.out.print(".");
			}
		}
		reader.close();
		writer.flush();
		writer.close();
		System.out.println("\r\nLoading SNOMED CT codes to closure table ....\r\n");
		// Runs after the writer is closed, so every row is on disk before loading.
		new QueryManager().loadClosureTable(closuTemp);
		System.out.println("Cleaning temp......\r\n");
		closuTemp.deleteOnExit();
	}
}
