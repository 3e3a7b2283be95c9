/*
 * Acts as a temporary scene root that owns the outgoing and incoming scenes while an animation
 * plays between them. onEnter blocks stage input, pauses the outgoing scene and enters the
 * incoming one; subclasses call it first and then start their actions. When an animation stops,
 * subclasses call resetNodes, which restores both scenes' transforms and lets the stage replace
 * this transition with the incoming scene. onExit then re-enables input, exits the outgoing scene
 * and resumes the incoming one.
 */
package com.milarix.uiengine.transitions;

import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.nodes.SceneRoot;
import com.milarix.uiengine.nodes.UIStage;

public class UITransition extends SceneRoot {
	protected SceneRoot outgoingNode;
	protected SceneRoot incomingNode;

	// if True, the outgoing scene will be released
	protected boolean outgoingRetained; 

	// animation duration
	protected float duration;

	/**
	 * When true the outgoing scene is drawn first so the incoming one lands on top; otherwise the
	 * outgoing scene covers the incoming one.
	 */
	protected boolean reversed;

	protected UITransition() {
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// outgoing events
		UIStage.getInstance().setInputBlocked(true);
		UIStage.getInstance().setInputDisabled(true);

		// Paused rather than exited here; its onExit runs only when this transition itself exits.
		outgoingNode.onPause();

		// incoming events
		incomingNode.onEnter();
	}

	@Override
	public void onExit() {
		super.onExit();

		// outgoing events
		UIStage.getInstance().setInputBlocked(false);
		UIStage.getInstance().setInputDisabled(false);
		outgoingNode.onExit();

		// incoming events
		incomingNode.onResume();
	}

	@Override
	public void onRender(SpriteBatch spriteBatch) {
		super.onRender(spriteBatch);
		
		if (reversed) {
			outgoingNode.visit(spriteBatch);
			incomingNode.visit(spriteBatch);
		} else {
			incomingNode.visit(spriteBatch);
			outgoingNode.visit(spriteBatch);
		}
	}

	@Override
	public void dispose() {
		if (outgoingNode != null) {
			// The outgoing scene is disposed only when attachIncoming recorded the flag; both
			// references are dropped either way.
			if (outgoingRetained) {
				outgoingNode.dispose();
			}
			outgoingNode = null;
		}
		incomingNode = null;
		super.dispose();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (outgoingRetained) {
			outgoingNode.cleanup();
		}
	}

	/**
	 * Undoes whatever the animation changed, putting both scenes at the origin with scale 1, no
	 * rotation and no 3D transform, before the stage switch.
	 */
	protected void resetNodes() {
		incomingNode.setVisible(true);
		incomingNode.setPosition(0.0f, 0.0f, 0.0f);
		incomingNode.setScale(1);
		incomingNode.setRotation(0);
		incomingNode.disableTransformVisual3D();

		outgoingNode.setVisible(true);
		outgoingNode.setPosition(0.0f, 0.0f, 0.0f);
		outgoingNode.setScale(1);
		outgoingNode.setRotation(0);
		outgoingNode.disableTransformVisual3D();

		attachIncoming();
	}

	protected void attachIncoming() {
		UIStage sceneManager = UIStage.getInstance();

		// Read before replaceScene is called, so it records the stage state at the moment the
		// animation finished.
		outgoingRetained = sceneManager.isReplacingScene();

		sceneManager.replaceScene(incomingNode);
		outgoingNode.setVisible(true);
	}
}
