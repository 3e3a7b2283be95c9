package com.milarix.uiengine.widgets.textlabels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.actions.interval.Blink;
import com.milarix.uiengine.actions.interval.RepeatForever;
import com.milarix.uiengine.backends.UIBackend;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.utils.EmptyMarker;
import com.milarix.uiengine.utils.ImeDispatcher;
import com.milarix.uiengine.utils.ImeListener;
import com.milarix.uiengine.widgets.textfactory.TextFactory;

/**
 * A text field that has a single line for text input or display, 
 * that may be rendered with the desired font and alignment.
 * 
 * See super-class for more information about typical font properties.
 * 
 */
public class TextField extends TextLabel implements ImeListener
{
	public interface TextFieldListener
	{
		/**
		 * @return True to refuse attaching the text field to the IME.
		 */
		boolean onTextFieldAttachToIME (final TextField pSender);

		/**
		 * @return True to refuse detaching the text field from the IME.
		 */
		boolean onTextFieldDetachFromIME (final TextField pSender);

		/**
		 * @return True to refuse inserting the given text.
		 */
		boolean onTextFieldInsertText (final TextField pSender, final String pText);

		/**
		 * @return True to refuse deleting the given last character.
		 */
		boolean onTextFieldDeleteBackward (final TextField pSender, final String pDeleteBackward);

		/**
		 * User's input text has been changed locally from the previous value.
		 */
		void onTextFieldTextChanged (final TextField pSender);

		/**
		 * Called before the textfield is rendered in order to check if the rendering should be
		 * intercepted.
		 * 
		 * @return True to skip the default rendering.
		 *         False otherwise.
		 */
		boolean onInterceptDraw (final TextField pSender);
	}

	protected static final int CURSOR_DEFAULT_WIDTH = 4;
	protected static final int CURSOR_DEFAULT_PADDING = 2;
	protected static final Color sTmpColor = new Color();

	protected final Color mColorSpaceHolder = new Color().set(0.5f, 0.5f, 0.5f, 1);
	protected TextFieldListener mListener;
	protected String mInputText = new String("");
	protected String mPlaceHolder;
	protected boolean mSupportsCursor;
	protected float mCursorPadding;
	protected ColorQuad mCursor;

	public TextField(final String pContent, final String pFontName, final float pFontSize, final float pWidth, final float pHeight, final int pHAlignment,
		final int pVAlignment, final TextFactory pTextFactory)
	{
		super(pContent, pFontName, pFontSize, pWidth, pHeight, pHAlignment, pVAlignment, pTextFactory);

		// Set the default place holder value.
		this.mPlaceHolder = (pContent != null) ? new String(pContent) : new String("");

		// Add a cursor to the text field.
		this.mSupportsCursor = true;
		this.mCursorPadding = CURSOR_DEFAULT_PADDING;
		this.mCursor = new ColorQuad(Color.WHITE, CURSOR_DEFAULT_WIDTH, pFontSize);
		this.mCursor.ignoreAnchorPointForPosition(false);
		this.mCursor.setAnchorPoint(0.5f, 0.5f);
		// Centres the cursor vertically within the height of the label's texture.
		this.mCursor.setPosition(0.0f, this.getHeight() * 0.5f);
		this.mCursor.setVisible(false);
		this.addChild(this.mCursor);
	}

	public TextField(final String pContent, final String pFontName, final float pFontSize)
	{
		this(pContent, pFontName, pFontSize, 0.0f, 0.0f, 3, 1, null);
	}

	public void setColorSpaceHolder(final Color pFontFillColor)
	{
		this.mColorSpaceHolder.set(pFontFillColor);
	}

	public Color getColorSpaceHolder()
	{
		// Returns a copy, so the caller cannot change the placeholder colour by editing the
		// result.
		return (new Color().set(this.mColorSpaceHolder));
	}

	public void getColorSpaceHolder(final Color pOutput)
	{
		pOutput.set(this.mColorSpaceHolder);
	}

	public void setPlaceHolder(final String pPlaceHolder)
	{
		this.mPlaceHolder = (pPlaceHolder != null) ? new String(pPlaceHolder) : new String("");

		// The placeholder texture is updated only while the field is empty, because typed text
		// takes its place otherwise.
		if (this.mInputText.length() == 0) {
			super.setString(this.mPlaceHolder);
		}
	}

	public String getPlaceHolder()
	{
		return (this.mPlaceHolder);
	}

	public void setListener(final TextFieldListener pListener)
	{
		this.mListener = pListener;
	}

	public TextFieldListener getListener()
	{
		return (this.mListener);
	}

	public void supportsCursor(final boolean pValue)
	{
		if (this.mSupportsCursor != pValue) 
		{
			this.mSupportsCursor = pValue;
			this.mCursor.setVisible(this.mSupportsCursor);
		}
	}

	public boolean isSupportsCursor()
	{
		return (this.mSupportsCursor);
	}

	public void setCursorPadding(final float pPadding)
	{
		this.mCursorPadding = pPadding;

		// The same x rule as setString: after the text when text is present, otherwise at the
		// padding from the left edge.
		if (this.mInputText.length() > 0) {
			this.mCursor.setX(this.getWidth() + this.mCursorPadding);
		}
		else {
			this.mCursor.setX(this.mCursorPadding);
		}
	}

	public float getCursorPadding()
	{
		return (this.mCursorPadding);
	}

	public void setCursorColor(final Color pColor)
	{
		this.mCursor.setColor(pColor);
	}

	public Color getCursorColor()
	{
		return (new Color().set(this.mCursor.getColor()));
	}

	public void getCursorColor(final Color pOutput)
	{
		pOutput.set(this.mCursor.getColor());
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		this.mListener = null;
		// After dispose, string, render and input calls on this field dereference null fields.
		this.mInputText = null;
		this.mPlaceHolder = null;
		this.mCursor = null;
	}

	@Override
	public void onRender(SpriteBatch pSpriteBatch)
	{
		// Let the listener intercept the rendering.
		if ((this.mListener == null) || (this.mListener.onInterceptDraw(this) == false)) {
			if (this.mInputText.length() > 0) {
				super.onRender(pSpriteBatch);
			}
			else {
				// Draw the place holder with its own colour, then restore the node colour.
				sTmpColor.set(this.getColor());
				this.setColor(this.mColorSpaceHolder);
				super.onRender(pSpriteBatch);
				this.setColor(sTmpColor);
			}
		}
	}

	@Override
	public void setString(final String pValue)
	{
		// Update the texture.
		if (pValue != null) {
			this.mInputText = new String(pValue);
		}
		else {
			this.mInputText = new String("");
		}

		if (this.mInputText.length() > 0) {
			super.setString(this.mInputText);

			// mCursor is null during the superclass constructor and after dispose, so the cursor
			// is only moved when it exists.
			if (this.mCursor != null) {
				// With text present the cursor sits just after the rendered text. With width 80
				// and padding 2, x is 82.
				this.mCursor.setX(this.getWidth() + this.mCursorPadding);
			}
		}
		else {
			// The placeholder may still be null here, because the superclass constructor calls
			// this override before the constructor of this class sets mPlaceHolder.
			super.setString((this.mPlaceHolder != null) ? this.mPlaceHolder : "");

			if (this.mCursor != null) {
				this.mCursor.setX(this.mCursorPadding);
			}
		}
	}

	@Override
	public String getString()
	{
		// Returns the typed text, never the placeholder, unlike the superclass getter.
		return (this.mInputText);
	}

	public boolean attachToIME()
	{
		if (ImeDispatcher.getInstance().attach(this)) {
			// The keyboard state and cursor visibility only change on a UIBackend. On other
			// backends the attach still succeeds.
			if (Gdx.app instanceof UIBackend) {
				((UIBackend)Gdx.app).setIMEKeyboardState(true);

				if (this.mSupportsCursor) {
					this.mCursor.setVisible(true);
				}
			}

			// The blink starts after any successful attach, even when the cursor stays hidden
			// because the backend is not a UIBackend.
			this.mCursor.runAction(RepeatForever.repeatForever(Blink.create(1.0f, 1)));

			return (true);
		}

		return (false);
	}

	public boolean detachFromIME()
	{
		if (ImeDispatcher.getInstance().detach(this)) {
			if (Gdx.app instanceof UIBackend) {
				((UIBackend)Gdx.app).setIMEKeyboardState(false);

				if (this.mSupportsCursor) {
					this.mCursor.setVisible(false);
				}
			}

			// Stops the repeating blink started by attachToIME.
			this.mCursor.stopAllActions();

			return (true);
		}

		return (false);
	}

	@Override
	public boolean canAttachToIME()
	{
		// Attaching is allowed unless a listener refuses it.
		return ((this.mListener == null) || (this.mListener.onTextFieldAttachToIME(this) == false));
	}

	@Override
	public boolean canDetachFromIME()
	{
		return ((this.mListener == null) || (this.mListener.onTextFieldDetachFromIME(this) == false));
	}

	@Override
	public void onAttachedToIME()
	{
	}

	@Override
	public void onDetachedFromIME()
	{
	}

	@Override
	public void onInsertText(String pText)
	{
		final int pReturnPosition = pText.indexOf('\n');
		boolean pChanged = false;

		// Remove return value from the string to insert.
		if (pReturnPosition != -1) {
			// Anything from the first newline onward is dropped. The input "ab\ncd" inserts only
			// "ab".
			pText = pText.substring(0, pReturnPosition);
		}

		// Insert the string into the text field if string is not empty.
		if (pText.length() > 0) {
			if ((this.mListener == null) || (this.mListener.onTextFieldInsertText(
				this, pText) == false)) {
				// The listener has already accepted the text. setString rebuilds the texture and
				// moves the cursor, so the field grows by the inserted text.
				this.setString(new String(this.mInputText).concat(pText));
				pChanged = true;
			}
			else {
				// A refused insert stops here, so a trailing newline in the same input is neither
				// offered to the listener nor allowed to detach the field.
				return;
			}
		}

		// Without a return value keep editing; otherwise let the listener take it or detach from IME.
		if (pReturnPosition == -1) {
			if ((pChanged == true) && (this.mListener != null)) {
				this.mListener.onTextFieldTextChanged(this);
			}

			// Update the cursor position.
			this.mCursor.setX(this.getWidth() + this.mCursorPadding);
		}
		else if ((this.mListener != null) && (this.mListener.onTextFieldInsertText(this, "\n"))) {
			if (pChanged == true) {
				this.mListener.onTextFieldTextChanged(this);
			}
		}
		else {
			if ((pChanged == true) && (this.mListener != null)) {
				this.mListener.onTextFieldTextChanged(this);
			}

			// With no listener, or one that accepts the newline, a return ends editing and
			// releases the IME.
			this.detachFromIME();
		}
	}

	@Override
	public void onDeleteBackward()
	{
		final int pLength = this.mInputText.length();

		// Delete the last character of the field text string.
		if (pLength > 0) {
			if ((this.mListener == null) || (this.mListener.onTextFieldDeleteBackward(
				this, this.mInputText.substring(pLength - 1)) == false)) {
				if (pLength > 1) {
					this.setString(this.mInputText.substring(0, pLength - 1));

					// Notify the user that the text has changed, if applicable.
					if (this.mListener != null) {
						this.mListener.onTextFieldTextChanged(this);
					}

					// Update the cursor position.
					this.mCursor.setX(this.getWidth() + this.mCursorPadding);
				}
				else {
					// Clears the input by hand rather than through setString, so the placeholder
					// is shown while getString returns an empty string.
					this.mInputText = new String("");
					super.setString(this.mPlaceHolder);

					// Notify the user that the text has changed, if applicable.
					if (this.mListener != null) {
						this.mListener.onTextFieldTextChanged(this);
					}

					// Update the cursor position.
					this.mCursor.setX(this.mCursorPadding);
				}
			}
		}
	}

	@Override
	public String onQueryContentText()
	{
		return (this.mInputText);
	}

	public void onKeyboardWillShow(EmptyMarker pEvent)
	{
	}

	public void onKeyboardDidShow(EmptyMarker pEvent)
	{
	}

	public void onKeyboardWillHide(EmptyMarker pEvent)
	{
	}

	public void onKeyboardDidHide(EmptyMarker pEvent)
	{
	}
}
