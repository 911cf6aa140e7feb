/*
 * Holds fourteen fixed arrays of drawable resource IDs and packages them into StickerGroup objects
 * for callers. Each array lists one sticker set in the order of its numeric suffix. getIconGroups
 * wraps four of the arrays, each with a separate icon drawable and an empty first argument.
 * getStickerGroups wraps the other ten, each named after its drawable prefix and using one of its
 * own members as its icon. Neither method keeps state: each call builds a new ArrayList of new
 * groups, while the arrays inside them are the same static instances every time.
 */
package com.JalnoLia.PhotoSnapPic.Collage.utils;

import com.JalnoLia.PhotoSnapPic.Collage.R;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.model.StickerGroup;

import java.util.ArrayList;
import java.util.List;

public class StickerLibrary {
	


    /**
     * Twelve IDs, cute1 to cute12, so index i holds cute(i+1). Only getIconGroups uses it, and
     * there it is the third group even though it is declared first, because list order follows the
     * add calls and not the field order.
     */
    private static final int cuteStickers[] = new int[] {
    	  	    R.drawable.cute1,
    	  		R.drawable.cute2,
    	  		R.drawable.cute3,
    	  		R.drawable.cute4,
    	  		R.drawable.cute5,
    	  		R.drawable.cute6,
    	  		R.drawable.cute7,
    	  		R.drawable.cute8,
    	  		R.drawable.cute9,
    	  		R.drawable.cute10,
    	  	    R.drawable.cute11,
    	  		R.drawable.cute12
    };
    
   
    /**
     * Fifteen IDs, heart1 to heart15. The trailing comma after the last entry is legal Java and
     * adds no element. This array becomes the second icon group.
     */
    private static final int heartStickers[] = new int[] {
    	R.drawable.heart1,
  		R.drawable.heart2,
  		R.drawable.heart3,
  		R.drawable.heart4,
  		R.drawable.heart5,
  		R.drawable.heart6,
  		R.drawable.heart7,
  		R.drawable.heart8,
  		R.drawable.heart9,
  		R.drawable.heart10,
  	    R.drawable.heart11,
  		R.drawable.heart12,
  		R.drawable.heart13,
  	    R.drawable.heart14,
  		R.drawable.heart15,
    };
    
    /**
     * Thirty-six IDs, the largest of the four arrays that getIconGroups uses. It is added first
     * there, so a caller reading index 0 of that list gets this set.
     */
    private static final int toryStickers[] = new int[] {
    	R.drawable.tory1,
    	R.drawable.tory2,
    	R.drawable.tory3,
    	R.drawable.tory4,
    	R.drawable.tory5,
    	R.drawable.tory6,
    	R.drawable.tory7,
    	R.drawable.tory8,
    	R.drawable.tory9,
    	R.drawable.tory10,
    	R.drawable.tory11,
    	R.drawable.tory12,
    	R.drawable.tory13,
    	R.drawable.tory14,
    	R.drawable.tory15,
    	R.drawable.tory16,
    	R.drawable.tory17,
    	R.drawable.tory18,
    	R.drawable.tory19,
    	R.drawable.tory20,
    	R.drawable.tory21,
    	R.drawable.tory22,
    	R.drawable.tory23,
    	R.drawable.tory24,
    	R.drawable.tory25,
    	R.drawable.tory26,
    	R.drawable.tory27,
    	R.drawable.tory28,
    	R.drawable.tory29,
    	R.drawable.tory30,
    	R.drawable.tory31,
    	R.drawable.tory32,
    	R.drawable.tory33,
    	R.drawable.tory34,
    	R.drawable.tory35,
    	R.drawable.tory36,
    };
    
    /**
     * Fifteen IDs, violet1 to violet15, forming the fourth and last icon group. As with every
     * array here, final fixes only the reference, so the elements themselves could still be
     * reassigned at run time.
     */
    private static final int violetStickers[] = new int[] {
    	R.drawable.violet1,
  		R.drawable.violet2,
  		R.drawable.violet3,
  		R.drawable.violet4,
  		R.drawable.violet5,
  		R.drawable.violet6,
  		R.drawable.violet7,
  		R.drawable.violet8,
  		R.drawable.violet9,
    	R.drawable.violet10,
  		R.drawable.violet11,
  		R.drawable.violet12,
  	    R.drawable.violet13,
  	    R.drawable.violet14,
  	    R.drawable.violet15
    };
    
    /**
     * Eighty IDs, tied with foodsStickers as the longest array. The last valid index is 79, which
     * holds emoticon_smile80. getStickerGroups uses emoticon_smile8, at index 7, as this group's
     * icon.
     */
    private  static final int emoticonSmileStickers[] = new int[]{
    	R.drawable.emoticon_smile1,
  		R.drawable.emoticon_smile2,
  		R.drawable.emoticon_smile3,
  		R.drawable.emoticon_smile4,
  		R.drawable.emoticon_smile5,
  		R.drawable.emoticon_smile6,
  		R.drawable.emoticon_smile7,
  		R.drawable.emoticon_smile8,
  		R.drawable.emoticon_smile9,
  		R.drawable.emoticon_smile10,
  	    R.drawable.emoticon_smile11,
  		R.drawable.emoticon_smile12,
  		R.drawable.emoticon_smile13,
  	    R.drawable.emoticon_smile14,
  		R.drawable.emoticon_smile15,
  		R.drawable.emoticon_smile16,
  		R.drawable.emoticon_smile17,
  		R.drawable.emoticon_smile18,
  		R.drawable.emoticon_smile19,
  		R.drawable.emoticon_smile20,
  		R.drawable.emoticon_smile21,
      	R.drawable.emoticon_smile22,
  		R.drawable.emoticon_smile23,
  		R.drawable.emoticon_smile24,
  	    R.drawable.emoticon_smile25,
  	    R.drawable.emoticon_smile26,
  		R.drawable.emoticon_smile27,
  		R.drawable.emoticon_smile28,
  		R.drawable.emoticon_smile29,
  	    R.drawable.emoticon_smile30,
  	    R.drawable.emoticon_smile31,
  		R.drawable.emoticon_smile32,
  		R.drawable.emoticon_smile33,
  	    R.drawable.emoticon_smile34,
  		R.drawable.emoticon_smile35,
  		R.drawable.emoticon_smile36,
      	R.drawable.emoticon_smile37,
  		R.drawable.emoticon_smile38,
  		R.drawable.emoticon_smile39,
  	    R.drawable.emoticon_smile40,
  	    R.drawable.emoticon_smile41,
  		R.drawable.emoticon_smile42,
  		R.drawable.emoticon_smile43,
  		R.drawable.emoticon_smile44,
  	    R.drawable.emoticon_smile45,
  	    R.drawable.emoticon_smile46,
  		R.drawable.emoticon_smile47,
  		R.drawable.emoticon_smile48,
  	    R.drawable.emoticon_smile49,
  		R.drawable.emoticon_smile50,
  		R.drawable.emoticon_smile51,
      	R.drawable.emoticon_smile52,
  		R.drawable.emoticon_smile53,
  		R.drawable.emoticon_smile54,
  	    R.drawable.emoticon_smile55,
  	    R.drawable.emoticon_smile56,
  		R.drawable.emoticon_smile57,
  		R.drawable.emoticon_smile58,
  		R.drawable.emoticon_smile59,
  	    R.drawable.emoticon_smile60,
  	    R.drawable.emoticon_smile61,
  		R.drawable.emoticon_smile62,
  		R.drawable.emoticon_smile63,
  	    R.drawable.emoticon_smile64,
  		R.drawable.emoticon_smile65,
  		R.drawable.emoticon_smile66,
  		R.drawable.emoticon_smile67,
  		R.drawable.emoticon_smile68,
  		R.drawable.emoticon_smile69,
  		R.drawable.emoticon_smile70,
      	R.drawable.emoticon_smile71,
  		R.drawable.emoticon_smile72,
  		R.drawable.emoticon_smile73,
  	    R.drawable.emoticon_smile74,
  	    R.drawable.emoticon_smile75,
  		R.drawable.emoticon_smile76,
  		R.drawable.emoticon_smile77,
  		R.drawable.emoticon_smile78,
  	    R.drawable.emoticon_smile79,
  	    R.drawable.emoticon_smile80,
    };
    
    /**
     * Thirty-one IDs. This group's icon, emoticon_new13, sits at index 12.
     */
    private  static final int emoticonNewStickers[] = new int[]{
    	R.drawable.emoticon_new1,
  		R.drawable.emoticon_new2,
  		R.drawable.emoticon_new3,
  		R.drawable.emoticon_new4,
  		R.drawable.emoticon_new5,
  		R.drawable.emoticon_new6,
  		R.drawable.emoticon_new7,
  		R.drawable.emoticon_new8,
  		R.drawable.emoticon_new9,
  		R.drawable.emoticon_new10,
  	    R.drawable.emoticon_new11,
  		R.drawable.emoticon_new12,
  		R.drawable.emoticon_new13,
  	    R.drawable.emoticon_new14,
  		R.drawable.emoticon_new15,
  		R.drawable.emoticon_new16,
  		R.drawable.emoticon_new17,
  		R.drawable.emoticon_new18,
  		R.drawable.emoticon_new19,
  		R.drawable.emoticon_new20,
  		R.drawable.emoticon_new21,
      	R.drawable.emoticon_new22,
  		R.drawable.emoticon_new23,
  		R.drawable.emoticon_new24,
  	    R.drawable.emoticon_new25,
  	    R.drawable.emoticon_new26,
  		R.drawable.emoticon_new27,
  		R.drawable.emoticon_new28,
  		R.drawable.emoticon_new29,
  		R.drawable.emoticon_new30,
  	    R.drawable.emoticon_new31
    };
    
    
    /**
     * Sixty IDs, with the closing brace on the last entry's line. This group's icon,
     * animal_sticker20, sits at index 19.
     */
    private  static final int animalStickers[] = new int[]{
  		R.drawable.animal_sticker1,
  		R.drawable.animal_sticker2,
  		R.drawable.animal_sticker3,
  		R.drawable.animal_sticker4,
  		R.drawable.animal_sticker5,
  		R.drawable.animal_sticker6,
  		R.drawable.animal_sticker7,
  		R.drawable.animal_sticker8,
  		R.drawable.animal_sticker9,
  	    R.drawable.animal_sticker10,
  	    R.drawable.animal_sticker11,
  		R.drawable.animal_sticker12,
  		R.drawable.animal_sticker13,
  	    R.drawable.animal_sticker14,
  		R.drawable.animal_sticker15,
  		R.drawable.animal_sticker16,
  		R.drawable.animal_sticker17,
  		R.drawable.animal_sticker18,
  		R.drawable.animal_sticker19,
  		R.drawable.animal_sticker20,
  		R.drawable.animal_sticker21,
      	R.drawable.animal_sticker22,
  		R.drawable.animal_sticker23,
  		R.drawable.animal_sticker24,
  	    R.drawable.animal_sticker25,
  	    R.drawable.animal_sticker26,
  		R.drawable.animal_sticker27,
  		R.drawable.animal_sticker28,
  		R.drawable.animal_sticker29,
  		R.drawable.animal_sticker30,
  		R.drawable.animal_sticker31,
  		R.drawable.animal_sticker32,
  		R.drawable.animal_sticker33,
  		R.drawable.animal_sticker34,
  	    R.drawable.animal_sticker35,
  	    R.drawable.animal_sticker36,
  		R.drawable.animal_sticker37,
  		R.drawable.animal_sticker38,
  		R.drawable.animal_sticker39,
  		R.drawable.animal_sticker40,
  		R.drawable.animal_sticker41,
      	R.drawable.animal_sticker42,
  		R.drawable.animal_sticker43,
  		R.drawable.animal_sticker44,
  	    R.drawable.animal_sticker45,
  	    R.drawable.animal_sticker46,
  		R.drawable.animal_sticker47,
  		R.drawable.animal_sticker48,
  		R.drawable.animal_sticker49,
  		R.drawable.animal_sticker50,
  		R.drawable.animal_sticker51,
  		R.drawable.animal_sticker52,
  		R.drawable.animal_sticker53,
  	    R.drawable.animal_sticker54,
  	    R.drawable.animal_sticker55,
  		R.drawable.animal_sticker56,
  		R.drawable.animal_sticker57,
  		R.drawable.animal_sticker58,
  		R.drawable.animal_sticker59,
  	    R.drawable.animal_sticker60};
    
    
    /**
     * Eighty IDs, the last group that getStickerGroups adds. Its icon, foods_sticker41, is index
     * 40, near the middle of the set.
     */
    private  static final int foodsStickers[] = new int[]{
  		R.drawable.foods_sticker1,
  		R.drawable.foods_sticker2,
  		R.drawable.foods_sticker3,
  		R.drawable.foods_sticker4,
  		R.drawable.foods_sticker5,
  		R.drawable.foods_sticker6,
  		R.drawable.foods_sticker7,
  		R.drawable.foods_sticker8,
  		R.drawable.foods_sticker9,
  	    R.drawable.foods_sticker10,
  	    R.drawable.foods_sticker11,
  		R.drawable.foods_sticker12,
  		R.drawable.foods_sticker13,
  	    R.drawable.foods_sticker14,
  		R.drawable.foods_sticker15,
  		R.drawable.foods_sticker16,
  		R.drawable.foods_sticker17,
  		R.drawable.foods_sticker18,
  		R.drawable.foods_sticker19,
  		R.drawable.foods_sticker20,
  		R.drawable.foods_sticker21,
      	R.drawable.foods_sticker22,
  		R.drawable.foods_sticker23,
  		R.drawable.foods_sticker24,
  	    R.drawable.foods_sticker25,
  	    R.drawable.foods_sticker26,
  		R.drawable.foods_sticker27,
  		R.drawable.foods_sticker28,
  		R.drawable.foods_sticker29,
  		R.drawable.foods_sticker30,
  		R.drawable.foods_sticker31,
  		R.drawable.foods_sticker32,
  		R.drawable.foods_sticker33,
  		R.drawable.foods_sticker34,
  	    R.drawable.foods_sticker35,
  	    R.drawable.foods_sticker36,
  		R.drawable.foods_sticker37,
  		R.drawable.foods_sticker38,
  		R.drawable.foods_sticker39,
  		R.drawable.foods_sticker40,
  		R.drawable.foods_sticker41,
      	R.drawable.foods_sticker42,
  		R.drawable.foods_sticker43,
  		R.drawable.foods_sticker44,
  	    R.drawable.foods_sticker45,
  	    R.drawable.foods_sticker46,
  		R.drawable.foods_sticker47,
  		R.drawable.foods_sticker48,
  		R.drawable.foods_sticker49,
  		R.drawable.foods_sticker50,
  		R.drawable.foods_sticker51,
  		R.drawable.foods_sticker52,
  		R.drawable.foods_sticker53,
  	    R.drawable.foods_sticker54,
  	    R.drawable.foods_sticker55,
  		R.drawable.foods_sticker56,
  		R.drawable.foods_sticker57,
  		R.drawable.foods_sticker58,
  		R.drawable.foods_sticker59,
  		R.drawable.foods_sticker60,
  	    R.drawable.foods_sticker61,
   	    R.drawable.foods_sticker62,
  		R.drawable.foods_sticker63,
  		R.drawable.foods_sticker64,
  		R.drawable.foods_sticker65,
  	    R.drawable.foods_sticker66,
  	    R.drawable.foods_sticker67,
  		R.drawable.foods_sticker68,
      	R.drawable.foods_sticker69,
  		R.drawable.foods_sticker70,
  		R.drawable.foods_sticker71,
  	    R.drawable.foods_sticker72,
  	    R.drawable.foods_sticker73,
  		R.drawable.foods_sticker74,
  		R.drawable.foods_sticker75,
  		R.drawable.foods_sticker76,
  	    R.drawable.foods_sticker77,
  	    R.drawable.foods_sticker78,
  		R.drawable.foods_sticker79,
  		R.drawable.foods_sticker80
    };
    
    
    /**
     * Thirty-two IDs, first in the list from getStickerGroups. Its icon is face_sticker31 at index
     * 30, not the first element.
     */
    private  static final int faceStickers[] = new int[]{
  		R.drawable.face_sticker1,
  		R.drawable.face_sticker2,
  		R.drawable.face_sticker3,
  		R.drawable.face_sticker4,
  		R.drawable.face_sticker5,
  		R.drawable.face_sticker6,
  		R.drawable.face_sticker7,
  		R.drawable.face_sticker8,
  		R.drawable.face_sticker9,
  	    R.drawable.face_sticker10,
  	    R.drawable.face_sticker11,
  		R.drawable.face_sticker12,
  		R.drawable.face_sticker13,
  	    R.drawable.face_sticker14,
  		R.drawable.face_sticker15,
  		R.drawable.face_sticker16,
  		R.drawable.face_sticker17,
  		R.drawable.face_sticker18,
  		R.drawable.face_sticker19,
  		R.drawable.face_sticker20,
  		R.drawable.face_sticker21,
      	R.drawable.face_sticker22,
  		R.drawable.face_sticker23,
  		R.drawable.face_sticker24,
  	    R.drawable.face_sticker25,
  	    R.drawable.face_sticker26,
  		R.drawable.face_sticker27,
  		R.drawable.face_sticker28,
  		R.drawable.face_sticker29,
  		R.drawable.face_sticker30,
  		R.drawable.face_sticker31,
  		R.drawable.face_sticker32
    };
    
    
    /**
     * Twenty IDs. This is the only sticker group whose icon is its own first element,
     * ears_sticker1 at index 0.
     */
    private  static final int earsStickers[] = new int[]{
  		R.drawable.ears_sticker1,
  		R.drawable.ears_sticker2,
  		R.drawable.ears_sticker3,
  		R.drawable.ears_sticker4,
  		R.drawable.ears_sticker5,
  		R.drawable.ears_sticker6,
  		R.drawable.ears_sticker7,
  		R.drawable.ears_sticker8,
  		R.drawable.ears_sticker9,
  	    R.drawable.ears_sticker10,
  	    R.drawable.ears_sticker11,
  		R.drawable.ears_sticker12,
  		R.drawable.ears_sticker13,
  	    R.drawable.ears_sticker14,
  		R.drawable.ears_sticker15,
  		R.drawable.ears_sticker16,
  		R.drawable.ears_sticker17,
  		R.drawable.ears_sticker18,
  		R.drawable.ears_sticker19,
  		R.drawable.ears_sticker20,
    };
    
    
    /**
     * Forty IDs, under the prefix eyea in the field, the drawable names and the group name alike.
     * Its icon, eyea_sticker3, is index 2.
     */
    private  static final int eyeaStickers[] = new int[]{
    	R.drawable.eyea_sticker1,
  		R.drawable.eyea_sticker2,
  		R.drawable.eyea_sticker3,
  		R.drawable.eyea_sticker4,
  		R.drawable.eyea_sticker5,
  		R.drawable.eyea_sticker6,
  		R.drawable.eyea_sticker7,
  		R.drawable.eyea_sticker8,
  		R.drawable.eyea_sticker9,
  	    R.drawable.eyea_sticker10,
  	    R.drawable.eyea_sticker11,
  		R.drawable.eyea_sticker12,
  		R.drawable.eyea_sticker13,
  	    R.drawable.eyea_sticker14,
  		R.drawable.eyea_sticker15,
  		R.drawable.eyea_sticker16,
  		R.drawable.eyea_sticker17,
  		R.drawable.eyea_sticker18,
  		R.drawable.eyea_sticker19,
  		R.drawable.eyea_sticker20,
  		R.drawable.eyea_sticker21,
      	R.drawable.eyea_sticker22,
  		R.drawable.eyea_sticker23,
  		R.drawable.eyea_sticker24,
  	    R.drawable.eyea_sticker25,
  	    R.drawable.eyea_sticker26,
  		R.drawable.eyea_sticker27,
  		R.drawable.eyea_sticker28,
  		R.drawable.eyea_sticker29,
  		R.drawable.eyea_sticker30,
  		R.drawable.eyea_sticker31,
  		R.drawable.eyea_sticker32,
  		R.drawable.eyea_sticker33,
  		R.drawable.eyea_sticker34,
  	    R.drawable.eyea_sticker35,
  	    R.drawable.eyea_sticker36,
  		R.drawable.eyea_sticker37,
  		R.drawable.eyea_sticker38,
  		R.drawable.eyea_sticker39,
  		R.drawable.eyea_sticker40
    };
    
    
    /**
     * Twenty-five IDs, ending with a trailing comma that adds no element. Its icon,
     * glass_sticker2, is index 1.
     */
    private  static final int glassStickers[] = new int[]{
  		R.drawable.glass_sticker1,
  		R.drawable.glass_sticker2,
  		R.drawable.glass_sticker3,
  		R.drawable.glass_sticker4,
  		R.drawable.glass_sticker5,
  		R.drawable.glass_sticker6,
  		R.drawable.glass_sticker7,
  		R.drawable.glass_sticker8,
  		R.drawable.glass_sticker9,
  	    R.drawable.glass_sticker10,
  	    R.drawable.glass_sticker11,
  		R.drawable.glass_sticker12,
  		R.drawable.glass_sticker13,
  	    R.drawable.glass_sticker14,
  		R.drawable.glass_sticker15,
  		R.drawable.glass_sticker16,
  		R.drawable.glass_sticker17,
  		R.drawable.glass_sticker18,
  		R.drawable.glass_sticker19,
  		R.drawable.glass_sticker20,
  		R.drawable.glass_sticker21,
      	R.drawable.glass_sticker22,
  		R.drawable.glass_sticker23,
  		R.drawable.glass_sticker24,
  	    R.drawable.glass_sticker25,
    };
    
    
    /**
     * Eighteen IDs. Its icon, hat_sticker9, is index 8.
     */
    private  static final int hatStickers[] = new int[]{
  		R.drawable.hat_sticker1,
  		R.drawable.hat_sticker2,
  		R.drawable.hat_sticker3,
  		R.drawable.hat_sticker4,
  		R.drawable.hat_sticker5,
  		R.drawable.hat_sticker6,
  		R.drawable.hat_sticker7,
  		R.drawable.hat_sticker8,
  		R.drawable.hat_sticker9,
  	    R.drawable.hat_sticker10,
  	    R.drawable.hat_sticker11,
  		R.drawable.hat_sticker12,
  		R.drawable.hat_sticker13,
  	    R.drawable.hat_sticker14,
  		R.drawable.hat_sticker15,
  		R.drawable.hat_sticker16,
  		R.drawable.hat_sticker17,
  		R.drawable.hat_sticker18,
    };
    
    
    /**
     * Twelve IDs, added seventh in getStickerGroups between the two emoticon groups. Its icon,
     * pic_sticker10, is index 9.
     */
    private  static final int picStickers[] = new int[]{
  		R.drawable.pic_sticker1,
  		R.drawable.pic_sticker2,
  		R.drawable.pic_sticker3,
  		R.drawable.pic_sticker4,
  		R.drawable.pic_sticker5,
  		R.drawable.pic_sticker6,
  		R.drawable.pic_sticker7,
  		R.drawable.pic_sticker8,
  		R.drawable.pic_sticker9,
  	    R.drawable.pic_sticker10,
  	    R.drawable.pic_sticker11,
  		R.drawable.pic_sticker12,
    };

	
	/**
	 * Builds four groups in the order tory, heart, cute, violet, holding 78 stickers in all (36 +
	 * 15 + 12 + 15). Each group gets an empty string as its first argument and an icon drawable
	 * that is not one of its own stickers, unlike the groups from getStickerGroups. A new mutable
	 * list is returned on every call, so a caller may add to it or reorder it without changing
	 * what later calls return.
	 */
	public static List<StickerGroup> getIconGroups(){
		List<StickerGroup> iconGroups = new ArrayList<StickerGroup>();
	    // The field reference itself is passed and no copy is made here, so every group built from
	    // toryStickers, on any call, holds the same array.
	    iconGroups.add(new StickerGroup("", R.drawable.icon_stories, toryStickers));
		iconGroups.add(new StickerGroup("", R.drawable.icon_heart, heartStickers));
		iconGroups.add(new StickerGroup("", R.drawable.icon2, cuteStickers));
		iconGroups.add(new StickerGroup("", R.drawable.icon_violet, violetStickers));
		// Always four entries, none null, since each add passes a newly constructed group.
		return iconGroups;
	}
	
	/**
	 * Builds ten groups holding 398 stickers in all, in a fixed order from face to foods; code
	 * that picks a group by list position depends on this order. Each first argument repeats the
	 * prefix of that array's drawable names, and each icon is an element of the same array.
	 * Renaming or removing such a drawable therefore means changing both the array and the
	 * matching add call.
	 */
	public static List<StickerGroup> getStickerGroups(){
		
		// A fresh list on each call: the group objects are new, but the arrays they wrap are the
		// shared static fields.
		List<StickerGroup> stickerGroups = new ArrayList<StickerGroup>();
		// Sizes in add order are 32, 20, 40, 25, 18, 80, 12, 31, 60 and 80, which together make
		// the 398 total.
		stickerGroups.add(new StickerGroup("face_sticker", R.drawable.face_sticker31, faceStickers));
		stickerGroups.add(new StickerGroup("ears_sticker", R.drawable.ears_sticker1, earsStickers));
		stickerGroups.add(new StickerGroup("eyea_sticker", R.drawable.eyea_sticker3, eyeaStickers));
		stickerGroups.add(new StickerGroup("glass_sticker", R.drawable.glass_sticker2, glassStickers));
		stickerGroups.add(new StickerGroup("hat_sticker", R.drawable.hat_sticker9, hatStickers));
		// The emoticon_smile and emoticon_new groups are separated by pic_sticker, so they sit at
		// positions 5 and 7 rather than side by side.
		stickerGroups.add(new StickerGroup("emoticon_smile", R.drawable.emoticon_smile8, emoticonSmileStickers));
		stickerGroups.add(new StickerGroup("pic_sticker", R.drawable.pic_sticker10, picStickers));
		stickerGroups.add(new StickerGroup("emoticon_new",R.drawable.emoticon_new13, emoticonNewStickers));
		stickerGroups.add(new StickerGroup("animal_sticker",R.drawable.animal_sticker20, animalStickers));
		stickerGroups.add(new StickerGroup("foods_sticker",R.drawable.foods_sticker41, foodsStickers));
		// Always ten entries, none null, since each add passes a newly constructed group.
		return stickerGroups;
	}

}
