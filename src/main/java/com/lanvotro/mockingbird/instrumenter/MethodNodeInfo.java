package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.common.asm.AsmUtil;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.MethodNode;

import java.lang.reflect.Modifier;

public class MethodNodeInfo {
  

  private static final String voidDescriptor = xorCharsToString(stringToChars(""));

  public final ClassNodeInfo declaringClass;

  /**
   * The method modifiers
   */
  public final int access;
  
  /**
   * The method name
   */
  public final String name;
  
  /**
   * The method descriptor
   */
  public final String desc;

  /**
   * The method signature
   */
  public final String signature;
  
  /**
   * The names of the exceptions which may be thrown by the method.
   */
  public final String[] exceptions;

  /**
   * The max locals specified in the method node
   * @see MethodNode#maxLocals
   */
  private final int oldMaxLocals;

  private int maxLocals = Integer.MIN_VALUE;

  /**
   * A key which uniquely identifies this method
   */
  public final String key;
  
  /**
   * Whether the method returns void
   */
  public final boolean isVoid;
  
  /**
   * The return type
   */
  public final Type returnType;
  
  /**
   * Whether the method is abstract
   */
  public final boolean isAbstract;
  
  /**
   * Whether the method is static
   */
  public final boolean isStatic;
  
  /**
   * Whether the method is private
   */
  public final boolean isPrivate;
  
  
  /**
   * Whether the method is synthetic
   */
  public final boolean isSynthetic;


  /**
   * Whether the method is non-private and does not have an explicit modifier,
   * like public, private, or protected
   */
  public final boolean isPackageFriendly;


  /**
   * Whether the method is final
   */
  public final boolean isFinal;


  public MethodNodeInfo(ClassNodeInfo declaringClassNode,
                        MethodNode methodNode) {
    declaringClass = declaringClassNode;
    access = methodNode.access;
    name = methodNode.name;
    desc = methodNode.desc;
    signature = methodNode.signature;

    exceptions = ClassNodeInfo.toArray(methodNode.exceptions);


    oldMaxLocals = methodNode.maxLocals;

    key = methodNode.name + methodNode.desc;
    isVoid = desc.endsWith(voidDescriptor);

    returnType = Type.getReturnType(methodNode.desc);
    isAbstract = Modifier.isAbstract(methodNode.access);
    isStatic = Modifier.isStatic(methodNode.access);
    isPrivate = Modifier.isPrivate(methodNode.access);
    isSynthetic = AsmUtil.isSynthetic(methodNode.access);

    isFinal = Modifier.isFinal(methodNode.access);
    isPackageFriendly = !(Modifier.isPublic(access) ||
                                  Modifier.isProtected(access) ||
                                  Modifier.isPrivate(access));

  }

  public int getMaxLocals() {
    if (maxLocals == Integer.MIN_VALUE) {
      if (Modifier.isNative(access) || Modifier.isAbstract(access)) {
        maxLocals = Modifier.isStatic(access) ? 0 : 1;
        for (int i = 0; i < getParamTypes().length; i++) {
          maxLocals += getParamTypes()[i].getSize(); 
        }
      }
      else {
        maxLocals = oldMaxLocals;
      }
    }

    return maxLocals;
  }

  public LocalVariables getLocalVariables() {
    if (localVariables == null) {
      localVariables = new LocalVariables(this);
    }

    return localVariables;
  }

  private LocalVariables localVariables;

  
    /**
     * The argument types for the method
     */
  public Type[] getParamTypes() {
    if (paramTypes == null) {
      computeParams();
    }
    
    return paramTypes;
  }

  /**
   * The index of each parameter in this method's locals
   */
  public int[] getParamIndex() {

    if (paramIndex == null) {
      computeParams();
    }

    return paramIndex;

  }

  public String toString() {
    return declaringClass.name + ":" + key;
  }

  private Type[] paramTypes;
  private int[] paramIndex;

  private synchronized void computeParams() {
    paramTypes = Type.getArgumentTypes(desc);
    paramIndex = new int[paramTypes.length];
    int length = !Modifier.isStatic(access) ? 1 : 0;
    for (int i = 0; i < paramTypes.length; i++) {
      final Type param = paramTypes[i];
      paramIndex[i] = length;
      length += param.getSize();
    }
  }





  private static String xorCharsToString(final char[] chars) {
		final int length = chars.length;
		for (int i = 0; length > i; i++) {
			final char d = chars[i];
			int b = 0;
			switch (i % 5) {
				case 0:
					b = 110;
					break;
				case 1:
					b = 88;
					break;
				case 2:
					b = 71;
					break;
				case 3:
					b = 107;
					break;
				default:
					b = 94;
					break;
			}
			chars[i] = (char) (d ^ b);
		}
		return new String(chars).intern();
	}

	private static char[] stringToChars(final String source) {
		final char[] chars = source.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 94);
		return chars;
	}
  

}
