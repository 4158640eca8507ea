/*
 * Holds one grid section: its header title and the items listed under it.
 */
package co.kr.draveno.cmon.util;

import co.kr.draveno.cmon.entity.ItemEntity;

import java.util.ArrayList;
import java.util.List;

public class RecommendationGridEntity {
	public List<ItemEntity> list = new ArrayList<ItemEntity>();
	public String header;
	
	public RecommendationGridEntity(String header) {
		this.header = header;
		
	}
}
