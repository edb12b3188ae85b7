package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.common.util.StringUtility;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ClassNodeInfo {
  
  /**
   * The class is loaded by the system class loader
   */
  public final boolean isSystemClass;

  /**
   * The class file version
   */
  public final int version;

  /**
   * The class modifiers
   */
  public final int access;

  /**
   * The interface class names
   */
  public final String[] interfaces;

  /**
   * Whether class is an interface
   */
  public final boolean isInterface;

  private HashMap map;
  
  public ClassNodeInfo(ClassNode node, boolean isSystem) {
    isSystemClass = isSystem;
    version = node.version;
    access = node.access;
    name = node.name;
    signature = node.signature;
    superName = node.superName;
    interfaces = toArray(node.interfaces);
    isInterface = Modifier.isInterface(node.access);
    map = new HashMap();
    for (Iterator iter = node.methods.iterator(); iter.hasNext();) {
      MethodNode methodNode = (MethodNode)iter.next();
      MethodNodeInfo methodNodeInfo =
        new MethodNodeInfo(this, methodNode);
      map.put(methodNodeInfo.key, methodNodeInfo);
    }
  }
      

  public MethodNodeInfo[] getMethods() {
    return (MethodNodeInfo[])map.values().toArray(new MethodNodeInfo[0]);
  }

  /**
   * The internally qualified class name
   */
  public final String name;
  
  /**
   * The generic signature of the class
   */
  public final String signature;
  
  /**
   * The internally qualified super class name
   */
  public final String superName;


  static String[] toArray(List strings) {
    if (strings == null) return new String[0];
    strings.remove(null);
    return StringUtility.strings(strings);
  }

  

  public String toString() {
    return name;
  }
}
