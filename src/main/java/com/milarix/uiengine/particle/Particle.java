/*
 * Plain mutable record for one particle; the vectors and colours are final and changed in place.
 * The fields under each mode comment are the ones that mode uses: direction and accelerations for
 * gravity, angle, spin and radius for radius mode.
 */
package com.milarix.uiengine.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

/**
 * The state of one particle of a ParticleEmitter: where it is, its colour, size and rotation and
 * how they change each second, and how long it still lives.
 */
public class Particle {
	public final Vector2 position = new Vector2();
	public final Vector2 startPosition = new Vector2();
	public final Color color = new Color();
	public final Color deltaColor = new Color();
	public float size;
	public float deltaSize;
	public float rotation;
	public float deltaRotation;
	public float timeToLive;

	// gravity mode
	public final Vector2 direction = new Vector2();
	public float radialAcceleration;
	public float tangentialAcceleration;

	// radius mode
	public float angle;
	public float degreesPerSecond;
	public float radius;
	public float deltaRadius;
}
