package com.milarix.uiengine.widgets.textlabels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.textfactory.DefaultTextFactory;
import com.milarix.uiengine.widgets.textfactory.TextFactory;

/**
 * A GDX texture of text, rendered from one the platform's text atlas factories.
 * 
 * The user can customize following FONT properties:
 * - {typeface} 
 * - {fill color}
 * - {size} 
 * - {horizontal alignment} 
 * - {vertical alignment}
 * - {shadow usage configuration} 
 * - {stroke usage configuration}
 * 
 * And following NODE properties:
 * - {text string} 
 */
public class TextLabel extends Sprite
{
	// Set a device/system text factory as default for this session.
	protected static TextFactory sDefaultTextFactory;

	// Shared definition, reused on each texture update.
	private static final TextDefinition sFontDefinition = new TextDefinition();

	// Text width, height factors.
	protected final Vector2 mDimensions = new Vector2();

	// Text adjustment related values: HALIGN, VALIGN.
	protected int mHAlignment = 3;
	protected int mVAlignment = 1;

	// Text custom font related values: TYPEFACE, SIZE, FILL COLOR.
	protected String mFontName;
	protected float mFontSize;
	protected final Color mTextFillColor = new Color().set(Color.WHITE);

	// Text custom shadow related values.
	protected boolean mShadowEnabled = false;
	protected float mShadowOffsetX;
	protected float mShadowOffsetY;
	protected float mShadowBlur;
	protected float mShadowOpacity;

	// Text custom stroke related values.
	protected boolean mStrokeEnabled = false;
	protected float mStrokeSize;
	protected final Color mStrokeColor = new Color();

	/**
	 * Cached text string and the factory used to render it.
	 */
	protected String mTextContent;
	protected TextFactory mTextFactory;

	public static class TextDefinition implements Pool.Poolable
	{
		public String fontName;
		public float fontSize;
		public int hAlignment = 3;
		public int vAlignment = 1;
		public final Vector2 dimensions = new Vector2().set(Vector2.Zero);
		public final Color fillColor = new Color().set(Color.WHITE);
		public final ShadowDefinition shadow = new ShadowDefinition();
		public final StrokeDefinition stroke = new StrokeDefinition();

		@Override
		public void reset()
		{
			this.fontName = null;
			this.fontSize = 0.0f;
			this.hAlignment = 3;
			this.vAlignment = 1;
			this.dimensions.set(Vector2.Zero);
			this.fillColor.set(Color.WHITE);
			this.shadow.enabled = false;
			this.shadow.offsetX = 0.0f;
			this.shadow.offsetY = 0.0f;
			this.shadow.blur = 0.0f;
			this.shadow.opacity = 0.0f;
			// reset enables the stroke, yet prepareTextDefinition always sets the enabled flag
			// before the next use, so nothing is read stale.
			this.stroke.enabled = true;
			this.stroke.color.set(Color.BLACK);
			this.stroke.size = 0.0f;
		}
	}

	public static class ShadowDefinition
	{
		public boolean enabled = true;
		public float offsetX = 1;
		public float offsetY = 2;
		public float blur = 1;
		public float opacity = 1;
	}

	public static class StrokeDefinition
	{
		public boolean enabled = true;
		public final Color color = new Color().set(Color.BLACK);
		public float size = 0;
	}

	@Deprecated
	public TextLabel(String pContent, float pFontSize, float pRadius, float pDx, float pDy, int pRadiusShadowColor)
	{
		if (sDefaultTextFactory == null) {
			sDefaultTextFactory = new DefaultTextFactory();
		}

		this.mTextFactory = sDefaultTextFactory;
		this.mFontName = "Helvetica";
		this.mFontSize = pFontSize;
		this.mDimensions.set(0, 0);
		this.mHAlignment = 3;
		this.mVAlignment = 1;

		this.setString(pContent);
	}

	public TextLabel(final String pContent, final TextDefinition pFont, final TextFactory pTextFactory)
	{
		super();

		// Link a newly created label to the default TextAtlasFactory of the current session.
		this.mTextFactory = pTextFactory;

		if (this.mTextFactory == null) {
			// The default factory is created once, the first time it is needed, and then shared by
			// every label that has no factory of its own.
			if (TextLabel.sDefaultTextFactory == null) {
				TextLabel.sDefaultTextFactory = new DefaultTextFactory();
			}

			this.mTextFactory = TextLabel.sDefaultTextFactory;
		}

		// Apply the given font properties.
		this.updateWithTextDefinition(pFont, false);
		this.setString(pContent);
	}

	public TextLabel(final String pContent, final String pFontName, final float pFontSize, final float pWidth, final float pHeight, final int pHAlignment,
		final int pVAlignment, final TextFactory pTextFactory)
	{
		super();

		// Link a newly created label to the default TextAtlasFactory of the current session.
		this.mTextFactory = pTextFactory;

		if (this.mTextFactory == null) {
			if (TextLabel.sDefaultTextFactory == null) {
				TextLabel.sDefaultTextFactory = new DefaultTextFactory();
			}

			this.mTextFactory = TextLabel.sDefaultTextFactory;
		}

		// Apply the given font properties.
		this.mFontName = pFontName;
		this.mFontSize = pFontSize;
		this.mDimensions.set(pWidth, pHeight);
		this.mHAlignment = pHAlignment;
		this.mVAlignment = pVAlignment;

		this.setString(pContent);
	}

	public TextLabel()
	{
		this("", "Helvetica", 12.0f, 0.0f, 0.0f, 3, 1, null);
	}

	public TextLabel(final String pContent, final float pFontSize)
	{
		this(pContent, "Helvetica", pFontSize, 0.0f, 0.0f, 3, 1, null);
	}

	public TextLabel(final String pContent, final String pFontName, final float pFontSize)
	{
		this(pContent, pFontName, pFontSize, 0.0f, 0.0f, 3, 1, null);
	}

	public TextLabel(String pContent, String pFontName, float pFontSize, float pWidth, float pHeight)
	{
		this(pContent, pFontName, pFontSize, pWidth, pHeight, 3, 1, null);
	}

	public TextLabel(String pContent, String pFontName, float pFontSize, float pWidth, float pHeight, int pHAlignment)
	{
		this(pContent, pFontName, pFontSize, pWidth, pHeight, pHAlignment, 1, null);
	}

	public TextLabel(String pContent, String pFontName, float pFontSize, float pWidth, float pHeight, int pHAlignment, int pVAlignment)
	{
		this(pContent, pFontName, pFontSize, pWidth, pHeight, pHAlignment, pVAlignment, null);
	}

	public TextLabel(String name, TextDefinition font)
	{
		this(name, font, null);
	}

	public void setFontName(String pFontName)
	{
		if (this.mFontName.compareTo(pFontName) != 0) {
			this.mFontName = pFontName;

			// Empty text skips the texture rebuild, and the new font is applied on the next
			// setString. mTextContent must already be set, or this call throws.
			if (this.mTextContent.length() > 0) {
				this.updateTexture();
			}
		}
	}

	public String getFontName()
	{
		return (this.mFontName);
	}

	public void setFontSize(float pFontSize)
	{
		if (pFontSize != this.mFontSize) {
			this.mFontSize = pFontSize;

			if (this.mTextContent.length() > 0) {
				this.updateTexture();
			}
		}
	}

	public float getFontSize()
	{
		return (this.mFontSize);
	}

	public void setHorizontalAlignment(int pAlignment)
	{
		if (pAlignment != this.mHAlignment) {
			this.mHAlignment = pAlignment;

			if (this.mTextContent.length() > 0) {
				this.updateTexture();
			}
		}
	}

	public int getHorizontalAlignment()
	{
		return (this.mHAlignment);
	}

	public void setVerticalAlignment(int pAlignment)
	{
		if (pAlignment != this.mVAlignment) {
			this.mVAlignment = pAlignment;

			if (this.mTextContent.length() > 0) {
				this.updateTexture();
			}
		}
	}

	public int getVerticalAlignment()
	{
		return (this.mVAlignment);
	}

	public void setDimensions(float pWidth, float pHeight)
	{
		if ((pWidth != this.mDimensions.x) || (pHeight != this.mDimensions.y)) {
			this.mDimensions.set(pWidth, pHeight);

			if (this.mTextContent.length() > 0) {
				this.updateTexture();
			}
		}
	}

	public Vector2 getDimensions()
	{
		// Returns the live vector. Writing to it skips the texture rebuild that setDimensions
		// performs.
		return (this.mDimensions);
	}

	public void setFontFillColor(final Color pTextFillColor)
	{
		this.setFontFillColor(pTextFillColor, true);
	}

	public void setFontFillColor(final Color pFontFillColor, boolean pUpdateTexture)
	{
		// A fill colour change requires the text texture to be rendered again.
		if ((this.mTextFillColor.r != pFontFillColor.r)
			|| (this.mTextFillColor.g != pFontFillColor.g)
			|| (this.mTextFillColor.b != pFontFillColor.b)) {
			this.mTextFillColor.set(pFontFillColor);

			// Update the texture using the already cached string.
			if (pUpdateTexture == true) {
				// Rebuilds the texture even when the text is empty, unlike the font setters.
				this.updateTexture();
			}
		}
	}

	public Color getFontFillColor()
	{
		return (this.mTextFillColor);
	}

	public void setTextDefinition(final TextDefinition pTextDefinition)
	{
		if (pTextDefinition != null) {
			this.updateWithTextDefinition(pTextDefinition, true);
		}
	}

	public TextDefinition getTextDefinition()
	{
		// Builds a new definition each time, so changes to the result do not affect this label.
		final TextDefinition pTextDefinition = new TextDefinition();

		this.prepareTextDefinition(pTextDefinition);

		return (pTextDefinition);
	}

	public void setString(final String pText)
	{
		// Null is rejected here. The TextField override turns null into an empty string before
		// calling this method.
		if (pText == null) {
			throw new UIException("Invalid string");
		}

		// Update the texture if applicable.
		if ((this.mTextContent == null) || (this.mTextContent.compareTo(pText) != 0)) {
			this.mTextContent = pText;
			this.updateTexture();
		}
	}

	public String getString()
	{
		return (this.mTextContent);
	}

	public void enableShadow(final float pOffsetX, final float pOffsetY, final float pOpacity, final float pBlur)
	{
		this.enableShadow(pOffsetX, pOffsetY, pOpacity, pBlur, true);
	}

	public void enableShadow(final float pOffsetX, final float pOffsetY, final float pOpacity, final float pBlur, final boolean pUpdateTexture)
	{
		boolean pValueChanged = false;

		// Check if new values correspond to current configuration.
		if (this.mShadowEnabled == false) {
			this.mShadowEnabled = true;
			pValueChanged = true;
		}

		if ((this.mShadowOffsetX != pOffsetX) || (this.mShadowOffsetY != pOffsetY)) {
			this.mShadowOffsetX = pOffsetX;
			this.mShadowOffsetY = pOffsetY;
			pValueChanged = true;
		}

		if (this.mShadowOpacity != pOpacity) {
			this.mShadowOpacity = pOpacity;
			pValueChanged = true;
		}

		if (this.mShadowBlur != pBlur) {
			this.mShadowBlur = pBlur;
			pValueChanged = true;
		}

		// Generate a new texture if values differ.
		if ((pValueChanged == true) && (pUpdateTexture == true)) {
			this.updateTexture();
		}
	}

	public void disableShadow()
	{
		this.disableShadow(true);
	}

	public void disableShadow(final boolean pUpdateTexture)
	{
		// Check if new values correspond to current configuration.
		if (this.mShadowEnabled == true) {
			this.mShadowEnabled = false;

			// Generate a new texture if values differ.
			if (pUpdateTexture == true) {
				this.updateTexture();
			}
		}
	}

	public void enableStroke(final Color pColor, final float pSize)
	{
		this.enableStroke(pColor, pSize, true);
	}

	public void enableStroke(final Color pColor, final float pSize, final boolean pUpdateTexture)
	{
		boolean pValueChanged = false;

		// Check if new values correspond to current configuration.
		if (this.mStrokeEnabled == false) {
			this.mStrokeEnabled = true;
			pValueChanged = true;
		}

		// Alpha is ignored here too, so a stroke that differs only in alpha keeps the old colour.
		if ((this.mStrokeColor.r != pColor.r)
			|| (this.mStrokeColor.g != pColor.g)
			|| (this.mStrokeColor.b != pColor.b)) {
			this.mStrokeColor.set(pColor);
			pValueChanged = true;
		}

		if (this.mStrokeSize != pSize) {
			this.mStrokeSize = pSize;
			pValueChanged = true;
		}

		// Generate a new texture if values differ.
		if ((pValueChanged == true) && (pUpdateTexture == true)) {
			this.updateTexture();
		}
	}

	public void disableStroke()
	{
		this.disableStroke(true);
	}

	public void disableStroke(final boolean pUpdateTexture)
	{
		// Check if new values correspond to current configuration.
		if (this.mStrokeEnabled == true) {
			this.mStrokeEnabled = false;

			// Generate a new texture if values differ.
			if (pUpdateTexture == true) {
				this.updateTexture();
			}
		}
	}

	protected void prepareTextDefinition(TextDefinition pOutput)
	{
		pOutput.fontName = this.mFontName;
		pOutput.fontSize = this.mFontSize;
		pOutput.hAlignment = this.mHAlignment;
		pOutput.vAlignment = this.mVAlignment;
		pOutput.dimensions.set(this.mDimensions);
		pOutput.fillColor.set(this.mTextFillColor);

		// Set the SHADOW configuration.
		if (this.mShadowEnabled == true) {
			pOutput.shadow.enabled = this.mShadowEnabled;
			pOutput.shadow.offsetX = this.mShadowOffsetX;
			pOutput.shadow.offsetY = this.mShadowOffsetY;
			pOutput.shadow.blur = this.mShadowBlur;
			pOutput.shadow.opacity = this.mShadowOpacity;
		}
		else {
			pOutput.shadow.enabled = false;
		}

		// Set the STROKE configuration.
		if (this.mStrokeEnabled == true) {
			pOutput.stroke.enabled = this.mStrokeEnabled;
			pOutput.stroke.color.set(this.mStrokeColor);
			pOutput.stroke.size = this.mStrokeSize;
		}
		else {
			pOutput.stroke.enabled = false;
		}
	}

	protected void updateWithTextDefinition(final TextDefinition pTextDefinition, final boolean pUpdateTexture)
	{
		// Set the new font definition settings to the currently cached value.
		this.mDimensions.set(pTextDefinition.dimensions);
		this.mHAlignment = pTextDefinition.hAlignment;
		this.mVAlignment = pTextDefinition.vAlignment;
		this.mFontName = pTextDefinition.fontName;
		this.mFontSize = pTextDefinition.fontSize;

		// Set the SHADOW configuration.
		if (pTextDefinition.shadow.enabled == true) {
			// enableShadow and the calls below only copy values that differ, and they skip the
			// texture rebuild, so one rebuild happens at the end.
			this.enableShadow(
				pTextDefinition.shadow.offsetX, 
				pTextDefinition.shadow.offsetY, 
				pTextDefinition.shadow.opacity, 
				pTextDefinition.shadow.blur, false);
		}
		else {
			this.disableShadow(false);
		}

		// Set the STROKE configuration.
		if (pTextDefinition.stroke.enabled == true) {
			this.enableStroke(pTextDefinition.stroke.color, pTextDefinition.stroke.size, false);
		}
		else {
			this.disableStroke(false);
		}

		// Set the FILL COLOR property of the text.
		this.setFontFillColor(pTextDefinition.fillColor, false);

		if (pUpdateTexture) {
			this.updateTexture();
		}
	}

	protected void updateTexture()
	{
		Texture pTexture;

		// Create a new texture atlas representing this node's text.
		if (this.mTextFactory == sDefaultTextFactory) {
			// Fetch the default text definition and populate with instance-specific values.
			final TextDefinition pTextDefinition = TextLabel.sFontDefinition;

			this.prepareTextDefinition(pTextDefinition);
			pTexture = ((DefaultTextFactory)this.mTextFactory).createTexture(
				this.mTextContent, this.mFontName, this.mFontSize,
				pTextDefinition.fillColor.r, pTextDefinition.fillColor.g, pTextDefinition.fillColor.b,
				DefaultTextFactory.getAlignment(this.mHAlignment, this.mVAlignment), (int)this.mDimensions.x, (int)this.mDimensions.y,
				pTextDefinition.shadow.enabled, pTextDefinition.shadow.offsetX, -pTextDefinition.shadow.offsetY, 
				pTextDefinition.shadow.blur, pTextDefinition.shadow.opacity,
				pTextDefinition.stroke.enabled, pTextDefinition.stroke.color.r, pTextDefinition.stroke.color.g, 
				pTextDefinition.stroke.color.b, pTextDefinition.stroke.size);

			// Reset the shared definition for the next use.
			pTextDefinition.reset();
		}
		else {
			pTexture = this.mTextFactory.createTexture(this.mTextContent, this.mFontName, this.mFontSize,
				DefaultTextFactory.getAlignment(this.mHAlignment, this.mVAlignment), (int)this.mDimensions.x, (int)this.mDimensions.y);
		}

		this.setTexture(pTexture);

		pTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Change the node's dimensions.
		this.setSize(pTexture.getWidth(), pTexture.getHeight());
	}
}
