package in.cdac.medinfo.csnotk.csnolib.icdmap;

import java.util.Comparator;

/**
 * This class orders MapKeys
 * on the Basis of mapGroup and mapPriority
 */
class MapKeyComparator implements Comparator<MapKey>{

	@Override
	public int compare(MapKey mapKey1, MapKey mapKey2) {
		// Sorts by group, then priority, both ascending. Equal keys give 0.
		if(mapKey1.getGroup()<mapKey2.getGroup()){
			return -1;
		}else if(mapKey1.getGroup()==mapKey2.getGroup()){
			if(mapKey1.getPriority()==mapKey2.getPriority()){
				return 0;
			}else if(mapKey1.getPriority()<mapKey2.getPriority()){
				return -1;			
			}else{
				return 1;
			}		
		}else{
			return 1;
		}
	}

}
