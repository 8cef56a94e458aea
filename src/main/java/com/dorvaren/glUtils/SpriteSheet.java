/*
 * Turns an XML sprite sheet description into named definitions of sprites (pixel rectangles),
 * groups and animations, then builds renderable objects from them on request. The static Load
 * entry passes the stream to the nested pull parser, whose readSprites fills the three definition
 * maps and falls back to an empty sheet on XML or IO errors. LoadSprite and LoadGroup cache what
 * they build, while LoadAnimation builds a new object on each call. Group entries and animation
 * frames keep only the name of what they reference and resolve it through the sheet when
 * getRenderable is called, so a reference may name a definition that appears later in the file.
 */
package com.dorvaren.glUtils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//
// SpriteSheet
// A collection of subimages 
//   - loaded from an XML file
//   - includes sprites, groups and animations
// ----

public class SpriteSheet {
	public final static String TAG = "SpriteSheet";
	
	/**
	 * Defaults to 1024 and is replaced by the root element's "size" attribute when present.
	 */
	public int Size = 1024;
	
	/**
	 * Set to 16 and 64 by the constructor, and not changed anywhere in this class.
	 */
	public float WorldUnitSize;
	public float SheetUnitSize;

	/**
	 * Passed as the namespace to require, so element namespaces are not checked; namespace
	 * processing is also switched off in parse.
	 */
	private static final String ns = null;
	
    // Loaded sprites and groups, and the definitions they are built from, by name
	private HashMap<String, Sprite> m_Sprites = new HashMap<String, Sprite>();
    private HashMap<String, SpriteDef> m_SpriteDefs = new HashMap<String, SpriteDef>();
    private HashMap<String, GroupDef> m_GroupDefs = new HashMap<String, GroupDef>();
    private HashMap<String, SpriteGroup> m_Groups = new HashMap<String, SpriteGroup>();
    private HashMap<String, AnimationDef> m_Animations = new HashMap<String, AnimationDef>();
    /**
     * A unit-sized sprite that LoadRenderable and getRenderable return when nothing matches a
     * name, so callers still get something to draw.
     */
    private Sprite _defaultSprite = new Sprite(1, 0f, 0f, 1f, 1f);
    
    public SpriteSheet() {
    	_defaultSprite.setSize(1.0F, 1.0F, 1.0F);
        this.WorldUnitSize = 16f;
        this.SheetUnitSize = 64f;
    }
    
    /**
     * When two definitions share a name, the first one kept wins: later duplicates and entries
     * with a null name are ignored.
     */
    public void LoadSprites(List<SpriteDef> lst) {
    	for(SpriteDef s:lst) {
    		if(s != null && s.Name != null && !m_SpriteDefs.containsKey(s.Name))
    			m_SpriteDefs.put(s.Name, s);
    	}
    }
    public void LoadGroups(List<GroupDef> lst) {
    	for(GroupDef s:lst) {
    		if(s != null && s.Name != null && !m_GroupDefs.containsKey(s.Name))
    			m_GroupDefs.put(s.Name, s);
    	}
    }
    public void LoadAnimations(List<AnimationDef> lst) {
    	for(AnimationDef s:lst) {
    		if(s != null && s.Name != null && !m_Animations.containsKey(s.Name))
    			m_Animations.put(s.Name, s);
    	}
    }
    	
	/**
	 * Returns the raw definition without building a Sprite or touching the cache; it returns null
	 * when the name is unknown.
	 */
	public SpriteDef Find(String spriteName) {	
		SpriteDef retVal = null;
		if (m_SpriteDefs.containsKey(spriteName)) {
			retVal = m_SpriteDefs.get(spriteName);

            Log.d(TAG, String.format("Found sprite '%s' (%d, %d) (%d, %d)", 
			        spriteName, retVal.x1, retVal.y1, retVal.x2, retVal.y2));
		}
		else {
            Log.w(TAG, String.format("Sprite '%s' NOT FOUND", spriteName));
            // Logs a ready-made Sprite element with a placeholder 32x32 rectangle, which can be
            // pasted into the XML to define the missing name.
            Log.w(TAG, String.format("<Sprite name=\"%s\" x1=\"0\" y1=\"0\" x2=\"32\" y2=\"32\" />", spriteName));
		}

		return retVal;
	}
	
	/**
	 * Each name is built into a Sprite only once, and later calls return the same cached instance;
	 * an unknown name gives null and is not cached.
	 */
	public Sprite LoadSprite(String spriteName) {	
		Sprite retVal = null;
		if (m_Sprites.containsKey(spriteName)) {
			retVal = m_Sprites.get(spriteName);
		}
		else {
			if (m_SpriteDefs.containsKey(spriteName)) {
				SpriteDef def = m_SpriteDefs.get(spriteName);
		        retVal = new Sprite(1, def, this); 
				m_Sprites.put(spriteName,  retVal);

	            Log.d(TAG, String.format("Found sprite '%s' (%d, %d) (%d, %d)", 
				        spriteName, def.x1, def.y1, def.x2, def.y2));
			}
			else {
	            Log.w(TAG, String.format("Sprite '%s' NOT FOUND", spriteName));
	            Log.w(TAG, String.format("<Sprite name=\"%s\" x1=\"0\" y1=\"0\" x2=\"32\" y2=\"32\" />", spriteName));
			}
		}

		return retVal;
	}
 
	public static InputStream LoadXmlInputStream(Context context, int ResourceID) {
  	
	    return context.getResources().openRawResource(ResourceID);
	}
	/**
	 * Any XmlPullParserException or IOException is printed and replaced by an empty sheet, so the
	 * result is never null. A NumberFormatException or IllegalArgumentException from a bad
	 * attribute value is not caught here and reaches the caller.
	 */
	public static SpriteSheet Load(InputStream xmlBuffer, int TextureID) {
	    SpriteSheet retVal = null;
		try {
		    retVal = SpriteXmlParser.parse(xmlBuffer);
		}catch (XmlPullParserException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
        if(retVal == null)
            retVal = new SpriteSheet();

		return retVal;
	}
	
	/**
	 * Works like LoadSprite: the group is built from its definition on first request and then
	 * served from m_Groups.
	 */
	public SpriteGroup LoadGroup(String spriteGroupName) {
		SpriteGroup retVal = null;
		if (m_Groups.containsKey(spriteGroupName)) {
			retVal = m_Groups.get(spriteGroupName);
		}
		else if(m_GroupDefs.containsKey(spriteGroupName)){
			GroupDef def = m_GroupDefs.get(spriteGroupName);

            Log.d(TAG, String.format("Found group '%s'", spriteGroupName));
			retVal = new SpriteGroup(def, this); 
			m_Groups.put(spriteGroupName,  retVal);
		}
		else {
			Log.w(TAG, String.format("Group '%s' NOT FOUND", spriteGroupName));
		}
		return retVal;
	}
	
	/**
	 * Not cached: each call builds a new Animation from the same definition, so every caller gets
	 * its own instance.
	 */
	public Animation LoadAnimation(String animationName) {
		Animation retVal = null;
		if(m_Animations.containsKey(animationName)) {
			AnimationDef def = m_Animations.get(animationName);

            Log.d(TAG, String.format("Found anim '%s'", animationName));
            retVal = new Animation(def, this);
		} else {
			Log.w(TAG, String.format("Animation '%s' NOT FOUND", animationName));
		}
		return retVal;
	}
	/**
	 * The lookup order decides name clashes: if "hero" is both an animation and a sprite, the
	 * animation is returned. A name found nowhere gives _defaultSprite rather than null.
	 */
	public IRenderable LoadRenderable(String renderableName) {
        IRenderable retVal = LoadAnimation(renderableName);
        if(retVal == null) {
            retVal = LoadGroup(renderableName);
            if(retVal == null)
                retVal = LoadSprite(renderableName);
            if(retVal == null) {
                Log.w(TAG, String.format("Renderable '%s' NOT FOUND", renderableName));
                retVal = _defaultSprite;
            }
        }
        return retVal;
	}

    /**
     * A Rotation attribute must spell one of these constants exactly, for example "_90"; any other
     * text makes valueOf throw.
     */
    public static enum SpriteRotation {
        None,
        _90,
        _180,
        _270
    }
    
    // Attributes shared by all renderable definitions
    public static abstract class RenderableDef {
        public String Name;
        public boolean FlipX;
        public boolean FlipY;
        public SpriteRotation Rotation = SpriteRotation.None;
        public int _xOffset;
        public int _yOffset;

        /**
         * Reads only attributes of the current start tag and does not move the parser. Any
         * attribute that is absent keeps its default: null, false, None or 0.
         */
        public RenderableDef(XmlPullParser parser) {
            if(parser.getAttributeValue(null, "Name") != null)
                Name = parser.getAttributeValue(null, "Name");
            if(parser.getAttributeValue(null, "FlipX") != null)
                FlipX = Boolean.parseBoolean(parser.getAttributeValue(null, "FlipX"));
            if(parser.getAttributeValue(null, "FlipY") != null)
                FlipY = Boolean.parseBoolean(parser.getAttributeValue(null, "FlipY"));
            if(parser.getAttributeValue(null, "Rotation") != null)
                Rotation = SpriteRotation.valueOf(parser.getAttributeValue(null, "Rotation"));
            if(parser.getAttributeValue(null, "OffsetX") != null)
                _xOffset = Integer.parseInt(parser.getAttributeValue(null, "OffsetX"));
            if(parser.getAttributeValue(null, "OffsetY") != null)
                _yOffset = Integer.parseInt(parser.getAttributeValue(null, "OffsetY"));
        }
    }

	// The sprite definition represents a static bitmap
	//    and is the smallest renderable unit
	public static class SpriteDef extends RenderableDef {
		public int x1;
		public int y1;
		public int x2;
		public int y2;
	
        public void Log() {
        	Log.d(TAG, String.format("Sprite: '%s'.  (%d, %d) (%d, %d)", this.Name, x1, y1, x2, y2));
        }
        /**
         * The parser must sit on a Sprite start tag. Coordinates that are absent stay 0.
         */
        public SpriteDef(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	super(parser);
        	
        	parser.require(XmlPullParser.START_TAG, ns, "Sprite");
			String x1 = parser.getAttributeValue(null, "x1");
			String x2 = parser.getAttributeValue(null, "x2");
			String y1 = parser.getAttributeValue(null, "y1");
			String y2 = parser.getAttributeValue(null, "y2");
			if(x1 != null)
				this.x1 = Integer.parseInt(x1);
			if(x2 != null)
				this.x2 = Integer.parseInt(x2);
			if(y1 != null)
				this.y1 = Integer.parseInt(y1);
			if(y2 != null)
				this.y2 = Integer.parseInt(y2);
			this.Log();
			// The very next tag must close this element, so a Sprite element cannot have child
			// elements.
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, ns, "Sprite");
	    }
	}
	
	// This is a group of other renderables, which together make up a sprite.
    public static class GroupDef extends RenderableDef {
        public List<GroupEntry> entries = new ArrayList<GroupEntry>();
       
        public void Log() {
        	Log.d(TAG, String.format("GroupDef: '%s'", this.Name));
        }
	    /**
	     * Consumes everything up to this group's own end tag. This works because each Entry
	     * constructor and each skip call reads through the end of its own child, so the next
	     * END_TAG seen here belongs to the group.
	     */
	    public GroupDef(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	super(parser);

        	// we expect a list of 'Entry' elements inside this one
	    	while (parser.next() != XmlPullParser.END_TAG) {
	        	if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            String name = parser.getName();
	            if (name.equals("Entry")) {
	                entries.add(new GroupEntry(parser));
	            } else {
	                SpriteXmlParser.skip(parser);
	            }
	        }

        	this.Log();
	    }

	}
	// The GroupEntry references a sprite, group or animation
	public static class GroupEntry extends CompoundRenderableDef {
        public void Log() {
        	Log.d(TAG, String.format("GroupEntry: '%s'", this.Name));
        }

	    /**
	     * Like Sprite, an Entry must be an empty element, because its end tag has to follow
	     * immediately.
	     */
	    public GroupEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	super(parser);

	    	parser.nextTag();
			parser.require(XmlPullParser.END_TAG, ns, "Entry");
		}
 	}
	public static class CompoundRenderableDef extends RenderableDef {
		private String _sourceType = null;
		private String _source = null;
        /**
         * When several reference attributes are present, the first match in the order Sprite,
         * SpriteGroup, Animation is used. With none present, the source stays null.
         */
        public CompoundRenderableDef(XmlPullParser parser) {
		    super(parser);

            if(parser.getAttributeValue(null, "Sprite") != null) {
                _source = parser.getAttributeValue(null, "Sprite");
                _sourceType = "Sprite";
            }
            else if(parser.getAttributeValue(null, "SpriteGroup") != null) {
                _source = parser.getAttributeValue(null, "SpriteGroup");
                _sourceType = "SpriteGroup";
            }
            else if(parser.getAttributeValue(null, "Animation") != null) {
                _source = parser.getAttributeValue(null, "Animation");
                _sourceType = "Animation";
            }
		}
        /**
         * Resolves the reference through the given sheet each time it is called, so LoadAnimation
         * hands back a fresh Animation on every call. A null source type falls through to the
         * default sprite.
         */
        public IRenderable getRenderable(SpriteSheet source) {
        	return (_sourceType == "Sprite") ? source.LoadSprite(_source)
        		: (_sourceType == "SpriteGroup") ? source.LoadGroup(_source)
        		: (_sourceType == "Animation") ? source.LoadAnimation(_source)
        		: source._defaultSprite;
        }
    }
    
	public static class AnimationDef extends RenderableDef {
        public List<AnimationFrameDef> Frames = new ArrayList<AnimationFrameDef>();

        /**
         * Collects Frame children in document order and skips any other child element, including
         * its whole subtree.
         */
        public AnimationDef(XmlPullParser parser) throws XmlPullParserException, IOException {
        	super(parser);

 	    	while (parser.next() != XmlPullParser.END_TAG) {
 	        	if (parser.getEventType() != XmlPullParser.START_TAG) {
 	                continue;
 	            }
 	            String name = parser.getName();
 	            if (name.equals("Frame")) {
 	                Frames.add(new AnimationFrameDef(parser));
 	            } else {
 	                SpriteXmlParser.skip(parser);
 	            }
 	        }
		}		
		
	}
	// A single animation frame, referencing a sprite, group or animation
	public static class AnimationFrameDef extends CompoundRenderableDef {
		public int delay;
        public void Log() {
        	Log.d(TAG, String.format("Frame: '%s'", this.Name));
        }

	    /**
	     * Delay defaults to 0 when absent, and Frame must be an empty element.
	     */
	    public AnimationFrameDef(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	super(parser);

	    	if(parser.getAttributeValue(null, "Delay") != null)
	    		delay = Integer.parseInt(parser.getAttributeValue(null, "Delay"));
			
	    	parser.nextTag();
			parser.require(XmlPullParser.END_TAG, ns, "Frame");
		}
 	}
	
	private static class SpriteXmlParser {
	    /**
	     * The stream is closed in finally, so it is consumed even when parsing throws. A null
	     * encoding lets the parser detect it itself, and nextTag moves to the root start tag.
	     */
	    public static SpriteSheet parse(InputStream in) throws XmlPullParserException, IOException {
	        try {
	            XmlPullParser parser = Xml.newPullParser();
	            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	            parser.setInput(in, null);
	            parser.nextTag();
	            return readSprites(parser);
	        } finally {
	            in.close();
	        }
	    }
	    
	    /**
	     * Skips the current element and all of its children by counting depth. For <a><b/></a>,
	     * starting on a gives depth 1, b's start makes 2, b's end makes 1 and a's end makes 0,
	     * which leaves the parser on a's end tag.
	     */
	    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            throw new IllegalStateException();
	        }
	        int depth = 1;
	        while (depth != 0) {
	            switch (parser.next()) {
	            case XmlPullParser.END_TAG:
	                depth--;
	                break;
	            case XmlPullParser.START_TAG:
	                depth++;
	                break;
	            }
	        }
	    }

	    /**
	     * The root element must be Sprites, otherwise require throws and Load falls back to an
	     * empty sheet.
	     */
	    private static SpriteSheet readSprites(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	SpriteSheet result = new SpriteSheet();

	    	List<SpriteDef> entries = new ArrayList<SpriteDef>();
	        parser.require(XmlPullParser.START_TAG, ns, "Sprites");
	        Log.d(TAG, "<Sprites>");
			String size = parser.getAttributeValue(null, "size");
			if(size != null)
				result.Size = Integer.parseInt(size);
	        // Groups and animations are stored as soon as their sections are read, while sprite
	        // definitions are gathered and stored after the loop.
	        while (parser.next() != XmlPullParser.END_TAG) {
	        	if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            String name = parser.getName();
	            if (name.equals("Sprite")) {
	                entries.add(SpriteXmlParser.readSprite(parser));
	            } else if (name.equals("Groups")){
	            	List<GroupDef> groups = SpriteXmlParser.readGroups(parser);
	            	result.LoadGroups(groups);
	            } else if (name.equals("Animations")) {
	            	List<AnimationDef> anims = SpriteXmlParser.readAnimations(parser);
	            	result.LoadAnimations(anims);
	            } else {
	                skip(parser);
	            }
	        }
	        // Duplicate sprite names are settled here, with the first occurrence in the document
	        // kept.
	        result.LoadSprites(entries);
	        
	        parser.require(XmlPullParser.END_TAG, ns, "Sprites");
	        return result;
	    }
	    
	    private static SpriteDef readSprite(XmlPullParser parser) throws NumberFormatException, XmlPullParserException, IOException {
	        return new SpriteDef(parser);
	    }
	    

	    /**
	     * Only SpriteGroup children become definitions; each other child name is logged and
	     * skipped.
	     */
	    private static List<GroupDef> readGroups(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	List<GroupDef> entries = new ArrayList<GroupDef>();
	        parser.require(XmlPullParser.START_TAG, ns, "Groups");
	        Log.d(TAG, "<Groups>");
	        while (parser.next() != XmlPullParser.END_TAG) {
	        	if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            String name = parser.getName();
	            if (name.equals("SpriteGroup")) {
	                entries.add(new GroupDef(parser));
	            } else {            	
            		Log.d(TAG, name);
	                skip(parser);
	            }
	        }
	        parser.require(XmlPullParser.END_TAG, ns, "Groups");
	    	return entries;
	    }

	    /**
	     * Only Animation children are read, and anything else is skipped along with its subtree.
	     */
	    private static List<AnimationDef> readAnimations(XmlPullParser parser) throws XmlPullParserException, IOException {
	    	List<AnimationDef> entries = new ArrayList<AnimationDef>();
	        parser.require(XmlPullParser.START_TAG, ns, "Animations");
	        Log.d(TAG, "<Animations>");
	        while (parser.next() != XmlPullParser.END_TAG) {
	        	if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            String name = parser.getName();
	            if (name.equals("Animation")) {
	                entries.add(SpriteXmlParser.readAnimation(parser));
	            } else {
	                skip(parser);
	            }
	        }
	        parser.require(XmlPullParser.END_TAG, ns, "Animations");
	    	return entries;
	    }
	    
	    private static AnimationDef readAnimation(XmlPullParser parser) throws NumberFormatException, XmlPullParserException, IOException {
	        return new AnimationDef(parser);
	    }
	}
}
