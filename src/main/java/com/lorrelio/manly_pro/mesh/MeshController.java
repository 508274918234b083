/*
 * Front end for face adjustments. setup builds a FaceLandmarkEditor over the landmark frames and a
 * MeshDeformer with one mesh per frame, and every other method needs setup to have run first. Each
 * adjustment method clamps its value to -1..1 and passes it to the editor method called in its
 * body, which often has a different name, so follow the call and not the name. Only setFaceShape
 * also pushes the change into the deformer's mesh.
 */
package com.lorrelio.manly_pro.mesh;

import java.util.ArrayList;

public class MeshController {
    MeshDeformer deformer;
    FaceLandmarkEditor transformer;

    public void setup(ArrayList<Landmarks> frames, Size2D size2D) {
        this.transformer = new FaceLandmarkEditor();
        this.transformer.setFrames(frames, size2D);
        this.deformer = new MeshDeformer();
        this.deformer.buildMeshes(frames, size2D);
    }

    public void apply() {
        // Only marks the deformer's regions for rebuild; vertices move on the next updateMesh,
        // which setFaceShape triggers.
        this.deformer.invalidate(this.transformer.getCurrentFrame(), this.transformer.getCurrentIndex());
    }

    public void setBrowHeight(float f) {
        // For example 1.7 becomes 1 and -3 becomes -1.
        float min = (float) Math.min(Math.max(-1.0d, (double) f), 1.0d);
        this.transformer.setCheekLevel(min);
    }

    public void setSlimFace(float f) {
        float min = (float) Math.min(Math.max(-1.0d, (double) f), 1.0d);
        this.transformer.setEyeLevel(min);
    }

    public void setEnlargeEyes(float f) {
        float min = (float) Math.min(Math.max(-1.0d, (double) f), 1.0d);
        this.transformer.setEyeRotationLevel(min);
    }

    public void setMouthWidth(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.setEyeSizeLevel(min);
    }

    public void setChinLength(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.setContourLevel(min);
    }

    public void setNoseSize(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.setChinLevel(min);
    }

    public void setLipThickness(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        // The clamped value is halved, so 1 becomes 0.5 and -0.4 becomes -0.2.
        this.transformer.setMouthCornerLevel(min / 2.0f);
    }

    public void setSmile(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.setLipWidthLevel(min);
    }

    public void setJawWidth(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.setLipHeightLevel(min);
    }

    public void setFaceShape(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.setPointLevel(min);
        // Rebuilds the current frame's mesh from the editor's state and notifies the listener.
        this.deformer.updateMesh(this.transformer.getCurrentIndex(), this.transformer);
    }

    public void setIntensity(float f) {
        float min = Math.min(Math.max(-1.0f, f), 1.0f);
        this.transformer.applyNoseLevel(min);
    }

    /**
     * Both targets are created in setup, so this must follow setup, and updateMesh needs the
     * deformer's listener set.
     */
    public void setListener(MeshListener meshListener) {
        this.transformer.setListener(meshListener);
        this.deformer.setListener(meshListener);
    }

    public void setSelectedTemplate(int i) {
        // Choosing the index that is already current does nothing; a new index also resets the
        // deformer's regions through apply.
        if (i != this.transformer.getCurrentIndex()) {
            this.transformer.setCurrentIndex(i);
            apply();
        }
    }

    public int getSelectedTemplate() {
        return this.transformer.getCurrentIndex();
    }
}
