/*
 * Simulates a pool of particles as a scene node that schedules itself for per-frame ticks. A
 * configuration dictionary, read from an XML property list or set through the setters, fixes the
 * ranges each new particle is drawn from, and the texture comes from embedded image data or a file
 * next to the config. Each tick, updateParticles turns accumulated time into new particles placed
 * in the next free pooled slot, where initParticle randomizes them around their base values; it
 * then ages, moves and recolours each live particle in gravity or radius mode. Dead particles are
 * swapped to the end of the live range, so live ones stay packed at the front of the array.
 * Drawing is left to subclasses, which receive each particle's final position through
 * onParticleUpdated and a completion call through onUpdateComplete.
 */
package com.milarix.uiengine.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.UIImage;
import com.milarix.uiengine.graphics.UIImageTextureData;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

/** A particle emitter. */
public class ParticleEmitter extends Node implements ScheduleCallback {

	/**
	 * Scratch vectors shared by every emitter instance; each holds a value only within a single
	 * spawn or updateParticles call.
	 */
	private static final Vector2 tmpVelocity = new Vector2();
	private static final Vector2 tmpRadial = new Vector2();
	private static final Vector2 tmpTangential = new Vector2();
	private static final Vector2 tmpSourcePosition = new Vector2();
	
	/* ///////////////////// Particle Attributes ////////////////////// */
	
	protected String configPath;
	/**
	 * When non-empty it marks the designer layout, which changes how blend, radius and y-flip keys
	 * are typed and which way gravity-mode particles move.
	 */
	protected String configName;

	/**
	 * Seconds of emission since start; it is compared with duration to stop emitting, and
	 * stopEmitting sets it to duration.
	 */
	protected float elapsedTime;
	/**
	 * Preallocated pool; entries below particleCount are live, and the rest are reused by
	 * addParticle.
	 */
	protected Particle[] particles;
	/**
	 * Seconds of tick time not yet turned into new particles; each emission spends 1 /
	 * emissionRate.
	 */
	protected float emitCounter;
	/**
	 * Cursor of the update loop; start also leaves it equal to particleCount.
	 */
	protected int particleIndex;
	/**
	 * Upper bound on live particles, set from the pool size in initWithCount.
	 */
	protected int maxParticles;
	protected int particleCapacity;

	/**
	 * While true, updateParticles emits new particles; existing ones keep animating either way.
	 */
	protected boolean active;
	protected int particleCount;

	/**
	 * Emission time in seconds; -1 means emit until stopped.
	 */
	protected float duration;
	protected float particleLifespan;
	/**
	 * Like every ...Variance field, a half-range: the value used is base + variance * random(-1,
	 * 1), so lifespan 2 with variance 0.5 gives 1.5 to 2.5 seconds.
	 */
	protected float particleLifespanVariance;
	/**
	 * Base spawn position in particle space; loadFromDictionary moves the node instead and leaves
	 * this at its current value.
	 */
	protected final Vector2 sourcePosition = new Vector2();
	protected final Vector2 sourcePositionVariance = new Vector2();
	/**
	 * In degrees; converted to radians for each particle.
	 */
	protected float angle;
	protected float angleVariance;
	protected float speed;
	protected float speedVariance;
	protected float radialAcceleration;
	protected float radialAccelVariance;
	protected float tangentialAcceleration;
	protected float tangentialAccelVariance;
	/**
	 * Constant acceleration added to each gravity-mode particle's velocity.
	 */
	protected final Vector2 gravity = new Vector2();
	protected float startParticleSize;
	protected float startParticleSizeVariance;
	/**
	 * -1 keeps each particle at its start size.
	 */
	protected float finishParticleSize;
	protected float finishParticleSizeVariance;
	protected final Color startColor = new Color();
	protected final Color startColorVariance = new Color();
	protected final Color finishColor = new Color();
	protected final Color finishColorVariance = new Color();
	protected float rotationStart;
	protected float rotationStartVariance;
	protected float rotationEnd;
	protected float rotationEndVariance;
	/**
	 * Particles per second; loadFromDictionary derives it as maxParticles / particleLifespan.
	 */
	protected float emissionRate;
	// 0: gravity mode, 1: radius mode
	protected int emitterType;

	/**
	 * Default blend pair; updateBlendFunc rewrites the source factor only while this exact pair is
	 * in place.
	 */
	protected int blendFuncSource = 1, blendFuncDestination = 771;
	protected boolean premultipliedAlpha = true;
	/**
	 * Set by updateBlendFunc when the default pair is kept with premultiplied texture alpha.
	 */
	protected boolean useAlphaBlend;
	/**
	 * Reference-counted when it is Retainable or a ManagedTexture; see setTexture and dispose.
	 */
	protected Texture texture;

	/* ///////////////////// Particle Attributes Ended ////////////////////// */

	/* ///////////////////// Mode A: Gravity + Rotation ////////////////////// */

	protected boolean rotationIsDirection;
	/**
	 * -1 selects one y orientation in both modes, any other value the opposite one.
	 */
	protected int yCoordFlipped;
	
	/* ///////////////////// Mode A: Gravity + Rotation Ended //////////////////// */

	/* ///////////////////// Mode B: Radius movement //////////////////// */

	protected float maxRadius;
	protected float maxRadiusVariance;
	/**
	 * -1 keeps the radius at its start value.
	 */
	protected float minRadius;
	protected float minRadiusVariance;
	/**
	 * Angular speed in degrees per second, converted to radians per particle.
	 */
	protected float rotatePerSecond;
	protected float rotatePerSecondVariance;

	/* ///////////////////// Mode B: Radius movement  Ended //////////////////// */

	protected boolean autoRemove;
	
	// 0: particles start at the emitter's world position, 1: at its local position
	protected int positionType;

	protected float scale;

	/* ///////////////////// Attributes Ended ////////////////////// */
	
	public boolean isFull() {
		// Dead particles return their slots, so full means the live count has reached
		// maxParticles, not that the array ran out.
		return (particleCount >= maxParticles);
	}
	
	/**
	 * When set, the emitter unschedules and detaches itself once its last particle dies.
	 */
	public void setAutoRemove(boolean autoRemove) {
		this.autoRemove = autoRemove;
	}

	public float getSpeed() {
		// Speed only has meaning in gravity mode, so radius-mode emitters reject the query with a
		// UIException.
		if(emitterType != 0) {
			throw new UIException("Particle Mode should be Gravity");
		}
		return speed;
	}
	
	public float getSpeedVariance() {
		if(emitterType != 0) {
			throw new UIException("Particle Mode should be Gravity");
		}
		return speedVariance;
	}

	public final void setDuration(float duration) {
		this.duration = duration;
	}

	public final void setSourcePosition(float x, float y) {
		sourcePosition.set(x, y);
	}

	public final void setSourcePositionVariance(float x, float y) {
		sourcePositionVariance.set(x, y);
	}

	public final void setParticleLifespan(float life) {
		particleLifespan = life;
	}

	public final void setParticleLifespanVariance(float lifeVar) {
		particleLifespanVariance = lifeVar;
	}

	public void setPremultipliedAlpha(boolean hasPremultipliedAlpha) {
		// Recomputes blending only on a real change, and updateBlendFunc may then change the
		// source factor.
		if (premultipliedAlpha != hasPremultipliedAlpha) {
			premultipliedAlpha = hasPremultipliedAlpha;
			updateBlendFunc();
		}
	}

	/**
	 * initWithCount also marks the emitter active and schedules it.
	 */
	public ParticleEmitter() {
		super();
		// default capacity
		initWithCount(150);
	}
	
	public ParticleEmitter(int capacity) {
		super();
		initWithCount(capacity);
	}
	
	/**
	 * The pool is sized from the file's maxParticles key, since loadFromDictionary calls
	 * initWithCount itself.
	 */
	public ParticleEmitter(FileHandle file) {
		super();
		loadFromFile(file);
	}

	@Override
	public void dispose() {
		configPath = null;
		configName = null;
		particles = null;
		// Only a ManagedTexture has its reference released; other textures are just dropped.
		if(texture != null) {
			if(texture instanceof ManagedTexture) {
				ManagedTexture t = (ManagedTexture) texture;
				t.release();
			}
			texture = null;
		}
		
		super.dispose();
	}
	
	/**
	 * Fills zone.value when it holds an emitter, otherwise a new one with the same pool size,
	 * after super.copyWithZone copies node state. The particle loop indexes the target pool by
	 * this pool's length, so a reused target needs at least as many slots. The texture is shared
	 * and, when managed, retained so each emitter's dispose releases its own reference. A stopped
	 * source yields a stopped copy.
	 */
	@Override
	public Object copyWithZone(ObjectWrapper zone) {
		ParticleEmitter newEmitter;
		if (zone != null && zone.value != null) {
			newEmitter = (ParticleEmitter) zone.value;
		} else {
			newEmitter = new ParticleEmitter(maxParticles);
			zone = new ObjectWrapper(newEmitter);
		}

		super.copyWithZone(zone);
		
		newEmitter.autoRemove = autoRemove;
		newEmitter.configPath = configPath;
		newEmitter.configName = configName;
		newEmitter.elapsedTime = elapsedTime;

		for (int i = 0; i < particles.length; i++) {
			Particle particle = particles[i];
			Particle newParticle = newEmitter.particles[i];
			
			newParticle.position.set(particle.position);
			newParticle.startPosition.set(particle.startPosition);
			newParticle.color.set(particle.color);
			newParticle.deltaColor.set(particle.deltaColor);
			newParticle.size = particle.size;
			newParticle.deltaSize = particle.deltaSize;
			newParticle.rotation = particle.rotation;
			newParticle.deltaRotation = particle.deltaRotation;
			newParticle.timeToLive = particle.timeToLive;
			newParticle.direction.set(particle.direction);
			newParticle.radialAcceleration = particle.radialAcceleration;
			newParticle.tangentialAcceleration = particle.tangentialAcceleration;
			newParticle.angle = particle.angle;
			newParticle.degreesPerSecond = particle.degreesPerSecond;
			newParticle.radius = particle.radius;
			newParticle.deltaRadius = particle.deltaRadius;
		}

		newEmitter.emitCounter = emitCounter; 
		newEmitter.particleIndex =  particleIndex;
		newEmitter.particleCount = particleCount;
		newEmitter.duration = duration;

		newEmitter.sourcePosition.set(sourcePosition);
		newEmitter.sourcePositionVariance.set(sourcePositionVariance);
		newEmitter.particleLifespan = particleLifespan;
		newEmitter.particleLifespanVariance = particleLifespanVariance;
		newEmitter.angle = angle;
		newEmitter.angleVariance = angleVariance;
		newEmitter.emitterType = emitterType;
		
		newEmitter.startParticleSize = startParticleSize;
		newEmitter.startParticleSizeVariance = startParticleSizeVariance;
		newEmitter.finishParticleSize = finishParticleSize;
		newEmitter.finishParticleSizeVariance = finishParticleSizeVariance;
		newEmitter.startColor.set(startColor);
		newEmitter.startColorVariance.set(startColorVariance);
		newEmitter.finishColor.set(finishColor);
		newEmitter.finishColorVariance.set(finishColorVariance);
		newEmitter.rotationStart = rotationStart;
		newEmitter.rotationStartVariance = rotationStartVariance;
		newEmitter.rotationEnd = rotationEnd;
		newEmitter.rotationEndVariance = rotationEndVariance;
		newEmitter.emissionRate = emissionRate;
		newEmitter.texture = texture;
		if(texture != null && texture instanceof ManagedTexture) {
			((ManagedTexture) texture).retain();
		}

		newEmitter.blendFuncSource = blendFuncSource;
		newEmitter.blendFuncDestination = blendFuncDestination;
		newEmitter.useAlphaBlend = useAlphaBlend;
		newEmitter.yCoordFlipped = yCoordFlipped;
		newEmitter.positionType = positionType;
		newEmitter.scale = scale;
		
		newEmitter.premultipliedAlpha = premultipliedAlpha;
		newEmitter.gravity.set(gravity);
		newEmitter.speed = speed;
		newEmitter.speedVariance = speedVariance;
		newEmitter.tangentialAcceleration = tangentialAcceleration;
		newEmitter.tangentialAccelVariance = tangentialAccelVariance;
		newEmitter.radialAcceleration = radialAcceleration;
		newEmitter.radialAccelVariance = radialAccelVariance;
		newEmitter.rotationIsDirection = rotationIsDirection;
		newEmitter.maxRadius = maxRadius;
		newEmitter.maxRadiusVariance = maxRadiusVariance;
		newEmitter.minRadius = minRadius;
		newEmitter.minRadiusVariance = minRadiusVariance;
		newEmitter.rotatePerSecond = rotatePerSecond;
		newEmitter.rotatePerSecondVariance = rotatePerSecondVariance;

		if (!active) {
			newEmitter.stopEmitting();
		}
		
		return newEmitter;
	}
	
	/** Accumulates the bounds of all live particles into the given rectangle. */
	@Override
	public void getBoundingBox(Rectangle rect) {
		// The rectangle is seeded with infinite extents, then each live particle's square, centred
		// on its simulated position with side length size, is merged in; with no live particles
		// the seeded values remain.
		Rectangle bounds = new Rectangle();
		rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
		for (int i = 0; i < particleCount; i++) {
			Particle particle = particles[i];
			float size2 = particle.size / 2;
			bounds.set(particle.position.x - size2, particle.position.y - size2, particle.size, particle.size);
			rect.merge(bounds);
		}
	}

	@Override
	public void onTick(Object target, float delta) {
		// The scheduler's delta argument is ignored; the frame time comes from Gdx.graphics.
		updateParticles(Gdx.graphics.getDeltaTime());
	}

	public void setTexture(Texture texture) {
		// Retaining the new texture before releasing the old keeps a texture passed twice from
		// being freed in between.
		if(texture != null && texture instanceof Retainable) {
			((Retainable) texture).retain();
		}
		if(this.texture != null && this.texture instanceof Retainable) {
			((Retainable) this.texture).release();
		}
		this.texture = texture;
		updateBlendFunc();
	}
	
	public boolean addParticle() {
		// Returns false without touching anything when the pool is full.
		if (isFull()) {
			return false;
		}
		
		// Reuses the object just past the live range and extends the range by one.
		Particle particle = particles[particleCount++];
		initParticle(particle);
		return true;
	}

	/**
	 * Draws each per-particle value as base + variance * random(-1, 1) and turns start/finish
	 * pairs into per-second rates by multiplying their difference by 1 / timeToLive, so a linear
	 * update reaches the finish value as life runs out. Example: start alpha 1, finish alpha 0 and
	 * life 2 s give deltaColor.a = -0.5 per second. Motion values are set only for emitterType 0
	 * or 1.
	 */
	public void initParticle(Particle particle) {
		// timeToLive
		// no negative life
		particle.timeToLive = particleLifespan + particleLifespanVariance * MathUtils.random(-1.0f, 1.0f);
		// Negative lifespans become zero, and such a particle is removed on its next update.
		particle.timeToLive = Math.max(0, particle.timeToLive);
		float delta = 1.0f / particle.timeToLive;

		// position
		particle.position.x = sourcePosition.x + sourcePositionVariance.x * MathUtils.random(-1.0f, 1.0f);
		particle.position.y = sourcePosition.y + sourcePositionVariance.y * MathUtils.random(-1.0f, 1.0f);

		// color
		particle.color.set(
				startColor.r + startColorVariance.r * MathUtils.random(-1.0f, 1.0f), 
				startColor.g + startColorVariance.g * MathUtils.random(-1.0f, 1.0f),
				startColor.b + startColorVariance.b * MathUtils.random(-1.0f, 1.0f), 
				startColor.a + startColorVariance.a * MathUtils.random(-1.0f, 1.0f))
			.clamp();
		// deltaColor first holds the clamped finish colour; the start colour is then subtracted
		// and the difference scaled to a per-second rate.
		particle.deltaColor.set(
				finishColor.r + finishColorVariance.r * MathUtils.random(-1.0f, 1.0f), 
				finishColor.g + finishColorVariance.g * MathUtils.random(-1.0f, 1.0f),
				finishColor.b + finishColorVariance.b * MathUtils.random(-1.0f, 1.0f), 
				finishColor.a + finishColorVariance.a * MathUtils.random(-1.0f, 1.0f))
			.clamp();

		particle.deltaColor.r -= particle.color.r;
		particle.deltaColor.g -= particle.color.g;
		particle.deltaColor.b -= particle.color.b;
		particle.deltaColor.a -= particle.color.a;

		particle.deltaColor.r *= delta;
		particle.deltaColor.g *= delta;
		particle.deltaColor.b *= delta;
		particle.deltaColor.a *= delta;

		// size
		float startJitter = startParticleSize + startParticleSizeVariance * MathUtils.random(-1.0f, 1.0f);
		// Sizes never start negative; with finish size -1 the particle keeps this size for life.
		startJitter = Math.max(0, startJitter);
		particle.size = startJitter;

		if (finishParticleSize == -1) {
			particle.deltaSize = 0;
		} 
		else {
			float finishJitter = finishParticleSize + finishParticleSizeVariance * MathUtils.random(-1.0f, 1.0f);
			finishJitter = Math.max(0, finishJitter);
			particle.deltaSize = (finishJitter - startJitter) * delta;
		}

		// angle
		float startAngleJitter = rotationStart + rotationStartVariance * MathUtils.random(-1.0f, 1.0f);
		// Rotation moves linearly from the start to the end value over the lifetime.
		float endAngleJitter = rotationEnd + rotationEndVariance * MathUtils.random(-1.0f, 1.0f);

		particle.rotation = startAngleJitter;
		particle.deltaRotation = (endAngleJitter - startAngleJitter) * delta;

		// position
		if (positionType == 0) {
			// Records where the emitter was at spawn, in world space for type 0 or as the local
			// node position for type 1; updateParticles offsets each particle by how far the
			// emitter has moved since.
			convertToWorldSpace(particle.startPosition.set(0f, 0f));
		} else if (positionType == 1) {
			getPosition(particle.startPosition);
		}

		// direction
		float directionAngle = (angle + angleVariance * MathUtils.random(-1.0f, 1.0f)) * MathUtils.degreesToRadians;

		// Gravity mode: direction holds the velocity, a unit vector at the drawn angle times a
		// random speed; angle 90 with speed 50 gives (0, 50).
		if (emitterType == 0) {
			float s = speed + speedVariance * MathUtils.random(-1.0f, 1.0f);

			particle.direction.x = (float)Math.cos(directionAngle);
			particle.direction.y = (float)Math.sin(directionAngle);
			particle.direction.scl(s);
			
			// radial accel
			particle.radialAcceleration = radialAcceleration + radialAccelVariance * MathUtils.random(-1.0f, 1.0f);

			// tangential accel
			particle.tangentialAcceleration = tangentialAcceleration + tangentialAccelVariance * MathUtils.random(-1.0f, 1.0f);

			// rotation is dir
			if (rotationIsDirection) {
				// Facing the direction of travel replaces the rotation jitter chosen above, using
				// the negated angle of the velocity vector.
				particle.rotation = -particle.direction.angle();
			}
		} 
		else if (emitterType == 1) {
			// Mode B: radius movement
			float startRadius = maxRadius + maxRadiusVariance * MathUtils.random(-1.0f, 1.0f);
			// Radius mode: the particle starts at maxRadius and moves toward minRadius over its
			// life; angle is in radians and degreesPerSecond holds radians per second after the
			// conversion below.
			particle.radius = startRadius;

			if (minRadius == -1) {
				particle.deltaRadius = 0;
			} 
			else {
				float endRadius = minRadius + minRadiusVariance * MathUtils.random(-1.0f, 1.0f);
				particle.deltaRadius = (endRadius - startRadius) * delta;
			}

			particle.angle = directionAngle;
			particle.degreesPerSecond = rotatePerSecond + rotatePerSecondVariance * MathUtils.random(-1.0f, 1.0f);
			particle.degreesPerSecond *= MathUtils.degreesToRadians;
		}
	}

	/**
	 * Ends emission only; live particles keep aging until removed. emitCounter is cleared so a
	 * later start does not release a backlog at once.
	 */
	public void stopEmitting() {
		active = false;
		elapsedTime = duration;
		emitCounter = 0;
	}

	/**
	 * Restarts emission from time zero; every live particle gets zero lifetime so the next visible
	 * update culls it, and the emitter reschedules itself if it was unscheduled, for example by
	 * autoRemove.
	 */
	public void start() {
		active = true;
		elapsedTime = 0;
		for (particleIndex = 0; particleIndex < particleCount; ++particleIndex) {
			particles[particleIndex].timeToLive = 0;
		}
		
		if(!isScheduled(this)) {
			schedule(this);
		}
	}
	

	/**
	 * Allocates the whole pool up front so emission never allocates, resets scale to 1 and
	 * schedules the emitter; calling it again replaces the pool and drops existing particles. It
	 * always returns true.
	 */
	protected boolean initWithCount(int numberOfParticles) {
		scale = 1;
		maxParticles = numberOfParticles;
		particles = new Particle[numberOfParticles];
		for (int i = 0; i < numberOfParticles; i++) {
			particles[i] = new Particle();
		}

		particleCapacity = numberOfParticles;

		// default, active
		active = true;	

		schedule(this);

		return true;
	}

	protected boolean loadFromFile(FileHandle file) {
		// The path is stored before loading because loadFromDictionary resolves a texture file
		// relative to it.
		configPath = file.path();

		boolean ret = false;
		
		InputStream stream = file.read( );
		ret = loadFromStream(stream);
		
		return ret;
	}
	
	/**
	 * Decodes bytes as ISO-8859-1; an IOException is swallowed and reported as false, and the
	 * reader, which wraps the stream, is closed either way.
	 */
	protected boolean loadFromStream(InputStream stream) {
		boolean ret = false;
		Reader reader = null;
		
		try {
			reader = new InputStreamReader(stream, "ISO-8859-1");
			ret = loadFromReader(reader);
		}
		catch (IOException e) {
		}
		finally {
			StreamUtils.closeQuietly(reader);
		}
		
		return ret;
	}
	
	/**
	 * Reads everything into one char buffer and parses only at end of input. When the buffer is
	 * full, read is asked for zero chars and returns 0, which triggers doubling: 15000 chars fill
	 * 10240, the next read returns 0, the buffer grows to 20480, the other 4760 are read, and -1
	 * then parses 15000 chars.
	 */
	protected boolean loadFromReader(Reader reader) {
		boolean ret = false;
		
		char buffer[] = new char[10240];
		int offset = 0;
		int readLen;
		
		try {
			while (true) {
				readLen = reader.read(buffer, offset, buffer.length - offset);
				if (readLen == -1) {
					ret = loadFromPlistData(buffer, 0, offset);
					break;
				} else if (readLen == 0) {
					char buffer2[] = new char[buffer.length * 2];
					System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
					buffer = buffer2;
				} else {
					offset += readLen;
				}
			}
		} catch (IOException e) {
		}
		
		return ret;
	}
	
	protected boolean loadFromPlistData(char[] data, int start, int len) {
		// The document's first top-level element must be a dict; anything else raises a
		// UIException.
		XmlReader.Element rootInfo = new XmlReader().parse(data, start, len).getChild(0);
		
		if (!rootInfo.getName().equals( "dict" )) {
			throw new UIException("Do not know how to achive this right now , you may help me ~");
		}
		
		HashMap<String, Object> dict = new HashMap<String, Object>();
		// Children alternate key and value; an unpaired trailing child is ignored and a repeated
		// key keeps its last value.
		int count = rootInfo.getChildCount() / 2;
		for (int i = 0; i < count; ++i) {
			XmlReader.Element key = rootInfo.getChild(i * 2);
			XmlReader.Element value = rootInfo.getChild(i * 2 + 1);
			dict.put(key.getText(), parseValue(value));
		}
		
		return loadFromDictionary(dict);
	}

	/**
	 * Values are cast to the types parseValue produced, so a key stored as integer where a Float
	 * is cast, or the reverse, throws ClassCastException, and a missing required key throws
	 * NullPointerException on unboxing. The four rotation keys and rotationIsDir may be absent, in
	 * which case their fields keep their current values.
	 */
	protected boolean loadFromDictionary(HashMap<String, Object> dict) {
		boolean ret = false;
		
		int maxParticles = ((Float)dict.get("maxParticles")).intValue();
		
		// initWithCount runs first so the pool size, active flag and scheduling are in place
		// before any attribute is read.
		if (initWithCount(maxParticles)) {
			configName = (String)dict.get("configName");
			boolean isDesignerVersion = configName != null && configName.length() > 0;

			angle = (Float)dict.get("angle");
			angleVariance = (Float)dict.get("angleVariance");
			
			duration = (Float)dict.get("duration");
			if (isDesignerVersion) {
				// The designer layout stores blend factors as reals, truncated here to int; the
				// other layout stores them as integers.
				blendFuncSource = ((Float)dict.get("blendFuncSource")).intValue();
				blendFuncDestination = ((Float)dict.get("blendFuncDestination")).intValue();
			}
			else {
				blendFuncSource = (Integer)dict.get("blendFuncSource");
				blendFuncDestination = (Integer)dict.get("blendFuncDestination"); 
			}

			// Color
			float r, g, b, a;

			r = (Float)dict.get("startColorRed");
			g = (Float)dict.get("startColorGreen");
			b = (Float)dict.get("startColorBlue");
			a = (Float)dict.get("startColorAlpha"); 
			startColor.set(r, g, b, a);

			r = (Float)dict.get("startColorVarianceRed");
			g = (Float)dict.get("startColorVarianceGreen");
			b = (Float)dict.get("startColorVarianceBlue");
			a = (Float)dict.get("startColorVarianceAlpha");
			startColorVariance.set(r, g, b, a);

			r = (Float)dict.get("finishColorRed");
			g = (Float)dict.get("finishColorGreen");
			b = (Float)dict.get("finishColorBlue");
			a = (Float)dict.get("finishColorAlpha");
			finishColor.set(r, g, b, a);

			r = (Float)dict.get("finishColorVarianceRed");
			g = (Float)dict.get("finishColorVarianceGreen");
			b = (Float)dict.get("finishColorVarianceBlue");
			a = (Float)dict.get("finishColorVarianceAlpha");
			finishColorVariance.set(r, g, b, a);

			// particle size
			startParticleSize = (Float)dict.get("startParticleSize");
			startParticleSizeVariance = (Float)dict.get("startParticleSizeVariance");
			finishParticleSize = (Float)dict.get("finishParticleSize");
			finishParticleSizeVariance = (Float)dict.get("finishParticleSizeVariance");

			// position
			float x = (Float)dict.get("sourcePositionx");
			// The source position moves the node itself; sourcePosition keeps its current value.
			float y = (Float)dict.get("sourcePositiony");;
			setPosition(x, y);
			
			sourcePositionVariance.x = (Float)dict.get("sourcePositionVariancex");
			sourcePositionVariance.y = (Float)dict.get("sourcePositionVariancey");

			// angle 
			if (dict.get("rotationStart") != null) {
				rotationStart = (Float)dict.get("rotationStart");
			}

			if (dict.get("rotationStartVariance") != null) {
				rotationStartVariance = (Float)dict.get("rotationStartVariance");
			}

			if (dict.get("rotationEnd") != null) {
				rotationEnd = (Float)dict.get("rotationEnd");
			}

			if (dict.get("rotationEndVariance") != null) {
				rotationEndVariance = (Float)dict.get("rotationEndVariance");
			}

			// Stored as a real and truncated; only 0 and 1 are accepted, and any other value
			// throws below.
			emitterType = ((Float)dict.get("emitterType")).intValue();

			// Mode A: Gravity + tangential accel + radial accel
			if(emitterType == 0) {
				// gravity
				gravity.x = (Float)dict.get("gravityx");
				gravity.y = (Float)dict.get("gravityy");

				// speed
				speed = (Float)dict.get("speed");
				speedVariance = (Float)dict.get("speedVariance");

				// radial acceleration
				radialAcceleration = (Float)dict.get("radialAcceleration");
				radialAccelVariance = (Float)dict.get("radialAccelVariance");

				// tangential acceleration
				tangentialAcceleration = (Float)dict.get("tangentialAcceleration");
				tangentialAccelVariance = (Float)dict.get("tangentialAccelVariance");

				// rotation direction
				if (dict.get("rotationIsDir") != null) {
					rotationIsDirection = (Boolean)dict.get("rotationIsDir");
				}
			} 
			// or Mode B: radius movement
			else if (emitterType == 1) {
				if (isDesignerVersion) {
					// Designer configs store this radius value, like minRadius and
					// rotatePerSecond, as an integer.
					maxRadius = ((Integer)dict.get("maxRadius")).floatValue();
				} else {
					maxRadius = (Float)dict.get("maxRadius");
				}

				maxRadiusVariance = (Float)dict.get("maxRadiusVariance");

				if (isDesignerVersion) {
					minRadius = ((Integer)dict.get("minRadius")).floatValue();
				} else {
					minRadius = (Float)dict.get("minRadius");
				}

				// The minimum-radius variance is always zeroed rather than read.
				minRadiusVariance = 0.0f;

				if (isDesignerVersion) {
					rotatePerSecond = ((Integer)dict.get("rotatePerSecond")).floatValue();
				} else {
					rotatePerSecond = (Float)dict.get("rotatePerSecond");
				}

				rotatePerSecondVariance = (Float)dict.get("rotatePerSecondVariance");
			} 
			else {
				throw new UIException("Invalid emitterType in config file");
			}

			// life span
			particleLifespan = (Float)dict.get("particleLifespan");
			particleLifespanVariance = (Float)dict.get("particleLifespanVariance");

			// Emits enough to refill the pool over one average lifespan: maxParticles 200 and
			// lifespan 4 give 50 particles per second.
			emissionRate = maxParticles / particleLifespan;

			// texture        
			if (isDesignerVersion) {
				yCoordFlipped = (Integer)dict.get("yCoordFlipped");
			}
			
			Texture texture = null;

			String textureData = (String)dict.get( "textureImageData" );

			// Embedded base64 image data takes priority; the file lookup runs only when there is
			// none and a config path is known.
			if (textureData != null && textureData.length() > 0) {
				byte[] data = Base64Coder.decode(textureData);

				UIImage image = new UIImage(data);
				// A flag from UIConfiguration decides whether the texture data requests mipmaps.
				boolean useMipmap = UIConfiguration.getInstance().isLegacyAdreno();
				UIImageTextureData textureData_ = new UIImageTextureData(image, image.getChannelCount(), useMipmap, false);
				// This texture's dispose frees anything only when the emitter has autoRemove set,
				// then also releasing the decoded image if its texture data is managed.
				texture = new ManagedTexture(textureData_) {

					@Override
					public void dispose() {
						if (autoRemove) {
							if (getTextureData().isManaged()) {
								((UIImageTextureData) getTextureData()).getImage().release();
							}
							super.dispose();
						}
					}
				};
				// Blending later follows the decoded image's premultiplication state.
				premultipliedAlpha = image.isPremultiplied();
			} 
			else if (this.configPath != null && this.configPath.length() > 0) {
				String textureName = (String)dict.get( "textureFileName" );
				int separatorIndex = textureName.lastIndexOf('/');
				if (separatorIndex != -1) {
					String textureFileName = textureName.substring(separatorIndex + 1);
				}
				// the texture is looked up next to the config file
				int dirEnd = configPath.lastIndexOf('/');
				// The texture name, including any directories in it, is joined to the config
				// file's directory: config fx/fire.plist with name fire.png yields fx/fire.png,
				// while a config path without a slash uses the name alone.
				String searchPath = dirEnd == -1 ? textureName : configPath.substring(0, dirEnd) + "/" + textureName;
				// Tries the path as an absolute file first, then as an internal asset.
				FileHandle tmpFile = Gdx.files.absolute(searchPath);
				if(!tmpFile.exists()) {
					tmpFile = Gdx.files.internal(searchPath);
				}
				if(tmpFile.exists()) {
					texture = new ManagedTexture(tmpFile);
				}
			}
			// With no texture from either source, loading fails with an exception rather than
			// leaving an emitter that updateParticles would skip.
			if(texture == null) {
				throw new UIException("Error loading the texture");
			}
			
			// Going through setTexture retains the texture and recomputes blending with the loaded
			// premultipliedAlpha.
			setTexture(texture);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Maps the element name to a boxed value: real to Float, integer to Integer, boolean to
	 * Boolean, string to its text; any other element name throws a UIException.
	 */
	private final Object parseValue(XmlReader.Element rootInfo) {
		String type = rootInfo.getName();
		Object result = null;
		
		if (type.equals("real")) {
			result = Float.parseFloat(rootInfo.getText());
		}
		else if (type.equals("integer")) {
			result = Integer.parseInt(rootInfo.getText());
		}
		else if (type.equals("boolean")) {
			result = Boolean.parseBoolean(rootInfo.getText());
		}
		else if (type.equals("string")) {
			result = rootInfo.getText();
		}
		else {
			throw new UIException("Out of the question");
		}
		
		return result;
	}

	protected void updateBlendFunc() {
		// Acts only with a texture set and the default 1/771 pair in place. With premultiplied
		// alpha the pair is kept and alpha blending flagged; otherwise the source factor becomes
		// 770, after which the check no longer matches and later calls leave the pair alone.
		if (texture != null && blendFuncSource == 1 && blendFuncDestination == 771) {
			if(premultipliedAlpha) {
				useAlphaBlend = true;
			}
			else {
				useAlphaBlend = false;
				blendFuncSource = 770;
			}
		}
	}
	
	/**
	 * Subclass hook, called once per live particle on each visible update with its draw position;
	 * empty here.
	 */
	protected void onParticleUpdated(Particle particle, float x, float y) {};
	/**
	 * Subclass hook called at the end of every update that has a texture, visible or not, unless
	 * autoRemove has just detached the node.
	 */
	protected void onUpdateComplete(){};

	/**
	 * Does nothing without a texture. Emission runs first; then, only while the node is visible,
	 * each live particle is aged and moved, so an invisible emitter keeps filling its pool while
	 * its particles neither age nor move.
	 */
	protected void updateParticles(float tick) {
		if (texture != null) {
			if (active && emissionRate > 0) {
				float rate = 1.0f / emissionRate;
	
				// prevent bursts of particles due to a too high emitCounter
				if (particleCount < maxParticles) {
					emitCounter += tick;
				}
	
				// Each pass spends one emission interval: with emissionRate 75 (interval about
				// 0.0133 s) and a 0.05 s tick, three particles are added and about 0.01 s carries
				// over.
				while (particleCount < maxParticles && emitCounter > rate) {
					addParticle();
					emitCounter -= rate;
				}
	
				elapsedTime += tick;
				// A duration of -1 means emission never stops on its own.
				if (duration != -1 && duration < elapsedTime) {
					stopEmitting();
				}
			}
	
			particleIndex = 0;
			
			float currentPositionX = 0;
			float currentPositionY = 0;
			// Computes the emitter's current reference point the same way initParticle recorded
			// startPosition, so the two can be compared below.
			if(positionType == 0) {
				convertToWorldSpace(tmpSourcePosition.set(0f, 0f));
			}
			else if(positionType == 1) {
				getPosition(tmpSourcePosition);
			}
			
			if(isVisible()) {
				boolean isDesignerVersion = configName != null && configName.length() > 0;

				while (particleIndex < particleCount) {
	
					Particle currentParticle = particles[particleIndex];
	
					// life
					currentParticle.timeToLive -= tick;
	
					if (currentParticle.timeToLive > 0) {
						// Mode A: gravity, direction, tangential accel & radial accel
						if (emitterType == 0) {
							Vector2 tmp;
	
							Vector2 radial = tmpRadial;
							tmp = tmpTangential;
	
							// The radial direction points away from the particle-space origin; a
							// particle exactly at the origin gets no radial or tangential push
							// instead of a normalized zero vector.
							if (currentParticle.position.x == 0 && currentParticle.position.y == 0) {
								radial.set(0f, 0f);
							} else {
								radial.set(currentParticle.position).nor();
							}
							tmp.set(radial);
	
							radial.scl(currentParticle.radialAcceleration);
	
							// Rotates the unit radial vector by 90 degrees, (x, y) to (-y, x), to
							// get the tangential direction.
							float newy = tmp.x;
							tmp.x = -tmp.y;
							tmp.y = newy;
							tmp.scl(currentParticle.tangentialAcceleration);
	
							// Velocity gains (radial + tangential + gravity) * tick, then position
							// advances by velocity * tick.
							tmp = tmpVelocity.set(radial).add(tmp).add(gravity).scl(tick);
							currentParticle.direction.add(tmp);
							// For designer configs, yCoordFlipped -1 moves along the velocity and
							// any other value against it; other configs always move along it.
							if (isDesignerVersion) {
								if(yCoordFlipped == -1) {
									tmp.set(currentParticle.direction).scl(tick);
								}
								else {
									tmp.set(currentParticle.direction).scl(-tick);
								}
							}
							else {
								tmp.set(currentParticle.direction).scl(tick);
							}
							currentParticle.position.add(tmp);
						}
	
						// Mode B: radius movement
						else if (emitterType == 1) {
							currentParticle.angle += currentParticle.degreesPerSecond * tick;
							currentParticle.radius += currentParticle.deltaRadius * tick;
	
							// The particle sits on a circle around the particle-space origin at
							// its current angle and radius, on the side opposite (cos, sin) since
							// both terms are negated.
							currentParticle.position.set(
									(float) (-Math.cos(currentParticle.angle) * currentParticle.radius),
									(float) (-Math.sin(currentParticle.angle) * currentParticle.radius));
	
							if (yCoordFlipped == -1) {
								currentParticle.position.y = -currentParticle.position.y;
							}
						}
	
						// color
						currentParticle.color.add(
								currentParticle.deltaColor.r * tick, 
								currentParticle.deltaColor.g * tick,
								currentParticle.deltaColor.b * tick, 
								currentParticle.deltaColor.a * tick);
	
						// size
						currentParticle.size += currentParticle.deltaSize * tick;
						// Shrinking sizes stop at zero rather than going negative.
						currentParticle.size = Math.max(0, currentParticle.size);
	
						// angle
						currentParticle.rotation += currentParticle.deltaRotation * tick;
	
						// Types 0 and 1 shift the particle by how far the emitter's reference
						// point moved since spawn, so particles stay where they were emitted;
						// spawned with the emitter at (100, 0), emitter now at (130, 0), position
						// (5, 5) reports (-25, 5). Any other type reports the raw position.
						if (positionType == 0 || positionType == 1 ) {
							currentPositionX = currentParticle.position.x - tmpSourcePosition.x + currentParticle.startPosition.x;
							currentPositionY = currentParticle.position.y - tmpSourcePosition.y + currentParticle.startPosition.y;
						}
						else { 
							currentPositionX = currentParticle.position.x;
							currentPositionY = currentParticle.position.y;
						}
						
						onParticleUpdated(currentParticle, currentPositionX, currentPositionY);
						
						particleIndex++;
					} else {
						// life < 0
						if( particleIndex != particleCount-1 ) {
							// Swaps the dead particle with the last live one and does not advance
							// the index, so the swapped-in particle is processed in this same
							// pass; the dead object stays in the pool for reuse.
							Particle dead = particles[particleIndex];
							particles[particleIndex] = particles[particleCount-1];
							particles[particleCount-1] = dead;
						}
						particleCount--;
						// With autoRemove, the last particle dying unschedules and detaches the
						// node and skips onUpdateComplete, even while emission is still active.
						if (particleCount == 0 && autoRemove) {
							unschedule(this);
							removeFromParent();
							return;
						}
					}
				}
			}
			onUpdateComplete();
		}
	}
}
