/*
 * An immutable value with a level number, a MODE and a float value; FaceLiteEvent's undo/redo
 * history stores these as its entries.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

public class FaceLiteLevel {
    private int level;

    public int getLevel() {
        return level;
    }

    public MODE getMode() {
        return mode;
    }

    private MODE mode;

    public float getValue() {
        return value;
    }

    private float value;

    public FaceLiteLevel(int level, MODE mode, float value) {
        this.level = level;
        this.mode = mode;
        this.value = value;
    }

    public static enum MODE {INVALID, FACE_SMILE, FACE_JAW,FACE_WIDTH,EYE_SIZE,EYE_HEIGHT,EYE_LOCATION,EYE_ROTATE,NOSE_BRIDGE,NOSE_BOTTOM,NOSE_POSITION,NOSE_SIZE,NOSE_TIP,MOUTH_SIZE,MOUTH_WIDTH,MOUTH_HEIGHT}
}
