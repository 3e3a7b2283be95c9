/*
 * Keeps three static matrix stacks, chosen by the mode constants, in the style of fixed-function
 * matrix modes. init builds each stack with one identity matrix and makes the model-view stack
 * current. setMatrixMode picks the stack that push, pop, loadIdentity, loadMatrix, multMatrix and
 * translate act on, and getMatrix reads the top of a named stack. All state is static and shared,
 * so init must run before any other call, and after destroy nothing works until init runs again.
 */
package com.milarix.uiengine.math;

import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;

public final class MatrixStack
{
	private static Stack modelViewStack;
	private static Stack projectionStack;
	private static Stack textureStack;

	/**
	 * Null before init and after destroy, when every call that uses it fails.
	 */
	private static Stack currentStack;

	/**
	 * Holds the copy of the top during push; Stack.push then copies its values into a preallocated
	 * slot, so push allocates nothing.
	 */
	private final static Matrix4 scratchMatrix = new Matrix4();

	/**
	 * 设置当前堆栈，可以是模型视图、投影和纹理。
	 * 
	 * @param mode
	 */
	public static void setMatrixMode(int mode)
	{
		if (mode == 5888) // GL_MODELVIEW
		{
			currentStack = modelViewStack;
		} else if (mode == 5889) // GL_PROJECTION
		{
			currentStack = projectionStack;
		} else if (mode == 5890) // GL_TEXTURE
		{
			currentStack = textureStack;
		} else
		{
			// Invalid matrix mode specified
			throw new UIException("Invalid matrix mode specified");
		}
	}

	/**
	 * 获取堆栈上顶部矩阵
	 * 
	 * @param mode
	 * @return
	 */
	public final static Matrix4 getMatrix(int mode)
	{
		Matrix4 val = null;
		if (mode == 5888) // GL_MODELVIEW
		{
			// Returns the live top matrix, so changing it changes the stack; the two-argument
			// overload copies into out instead.
			val = modelViewStack.current;
		} else if (mode == 5889) // GL_PROJECTION
		{
			val = projectionStack.current;
		} else if (mode == 5890) // GL_TEXTURE
		{
			val = textureStack.current;
		} else
		{
			// Invalid matrix mode specified
			throw new UIException("Invalid matrix mode specified");
		}

		return val;
	}

	/**
	 * 获取指定矩阵堆栈上顶部矩阵
	 * 
	 * @param mode
	 * @return
	 */
	public static Matrix4 getMatrix(int mode, Matrix4 out)
	{
		if (mode == 5888) // GL_MODELVIEW
		{
			out.set(modelViewStack.current);
		} else if (mode == 5889) // GL_PROJECTION
		{
			out.set(projectionStack.current);
		} else if (mode == 5890) // GL_TEXTURE
		{
			out.set(textureStack.current);
		} else
		{
			// Invalid matrix mode specified
			throw new UIException("Invalid matrix mode specified");
		}

		return out;
	}

	public static void init()
	{

		// Repeated init calls keep the existing stacks; destroy resets currentStack to null, so
		// the next init builds new ones.
		if (currentStack == null)
		{
			modelViewStack = new Stack();
			// A new Matrix4 is the identity, so each stack starts at depth 1 with an identity base
			// entry.
			modelViewStack.push(new Matrix4());

			projectionStack = new Stack();
			projectionStack.push(new Matrix4());

			textureStack = new Stack();
			textureStack.push(new Matrix4());

			// Set current stack
			currentStack = modelViewStack;
		}
	}

	public static void destroy()
	{

		if (modelViewStack != null)
		{
			modelViewStack.release();
			modelViewStack = null;
		}
		if (projectionStack != null)
		{
			projectionStack.release();
			projectionStack = null;
		}
		if (textureStack != null)
		{
			textureStack.release();
			textureStack = null;
		}

		// Set current stack
		currentStack = null;
	}

	/**
	 * 把当前堆栈上顶部矩阵复制一份，然后放到栈顶的位置
	 */
	public static void push()
	{
		scratchMatrix.set(currentStack.current);
		currentStack.push(scratchMatrix);
	}

	/**
	 * 移除栈顶的矩阵
	 */
	public static void pop()
	{
		if (currentStack == null)
		{
			throw new UIException("Cannot pop empty matrix stack");
		}

		currentStack.pop();
	}

	/**
	 * 把当前栈顶设置为单位矩阵
	 */
	public static void loadIdentity()
	{
		currentStack.current.idt();
	}

	/**
	 * 设置当前堆栈加载进传入模型视图矩阵
	 */
	public static void loadMatrix(Matrix4 in)
	{
		// Post-multiplies the top by in, so the top equals in only when it was the identity
		// before, for example after loadIdentity.
		currentStack.current.mul(in);
	}

	/**
	 * 在当前堆栈中的顶部矩阵中乘进类型为GL_MATRIX_FLOAT的列主顺传入模型视图矩阵中
	 */
	public static void multMatrix(float[] in)
	{
		// Matrix4.mul writes the product back into the top matrix's own value array; in must hold
		// 16 column-major floats.
		Matrix4.mul(currentStack.current.val, in);
	}

	/**
	 * 对当前栈顶的矩阵沿着(x, y, z)轴偏移
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public static void translate(float x, float y, float z)
	{
		currentStack.current.translate(x, y, z);
	}

	/**
	 * depth counts live entries, current is the entry at depth minus 1, and slots past depth stay
	 * allocated for reuse.
	 */
	static class Stack
	{
		private int depth = 0;
		private int capacity = 30;
		private ArrayList<Matrix4> matrices = new ArrayList<Matrix4>(capacity);
		public Matrix4 current;

		public Stack()
		{
			// 预创建矩阵堆栈的最大容量，避免创建新的栈顶矩阵时频繁内存分配
			for (int i = 0; i < capacity; i++)
			{
				matrices.add(new Matrix4());
			}
			current = null;
		}

		/**
		 * 在栈顶复制一个与传入参数相同的矩阵
		 */
		public void push(Matrix4 item)
		{
			// Copies item's values into the slot, so later changes to item don't reach the stack.
			// When depth reaches capacity, 50 more matrices are added: the 30th push makes depth
			// 30 and grows the list to 80.
			current = matrices.get(depth++).set(item);

			// Do we need to expand?
			if (depth >= capacity)
			{
				capacity += 50;
				matrices.ensureCapacity(capacity);

				for (int i = 0; i < 50; i++)
				{
					matrices.add(new Matrix4());
				}
			}
		}

		/**
		 * 移除栈顶的矩阵
		 */
		public void pop()
		{
			--depth;
			// Popping the base entry leaves depth 0, and get(-1) then throws
			// IndexOutOfBoundsException.
			current = matrices.get(depth - 1);
		}

		/**
		 * After release the list is gone, so this Stack can't be pushed again.
		 */
		public void release()
		{
			if (matrices != null)
			{
				matrices.clear();
				matrices = null;
			}

			current = null;
			depth = 0;
			capacity = 0;
		}
	}
}
