/*
 * Holds one inventory entry; a new entry starts unequipped with slot -1 and level 0.
 */
package unnamed;

public class GoodsItem {
	
	byte 	kind;
	byte 	count;
	byte 	slot;
	byte 	priority;
	byte    rank;
	boolean equipped;
	byte   	level;
	
	public GoodsItem(byte type, byte quantity){
		kind=type;
		count=quantity;
		equipped=false;
		slot=-1;
		level=0;
	}
}
