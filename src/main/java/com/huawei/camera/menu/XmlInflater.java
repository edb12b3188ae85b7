/*
 * Builds an object tree from an XML resource in one pass over the parser events. Each start tag
 * pushes a new object: a list for "array", the first attribute's value for "string", and otherwise
 * an instance of a class in this package built with (Context, AttributeSet). Each end tag pops its
 * object and attaches it to the object beneath it, either by appending it to a list or by calling
 * a reflected set<Name> method. The root object, which is never popped during the walk, is
 * returned. Class lookups are cached in a static map that all instances share.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.InflateException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlInflater {

    private static String TAG = "CAMERA3_"
                                    + XmlInflater.class.getSimpleName();

    /**
     * Maps a fully qualified class name to its loaded class; it is static, so every inflater
     * reuses lookups made earlier, and entries are never removed.
     */
    private static final HashMap<String, Class<?>> sClassMap =
                                                 new HashMap<String, Class<?>>();

    private static final String PACKAGE_NAME = XmlInflater.class.getPackage()
                                                                .getName();

    /**
     * Every element class other than string and array must declare a public constructor with
     * exactly these parameter types, because genObject finds it with getConstructor.
     */
    private static final Class<?>[] CTOR_SIGNATURE = new Class[] { Context.class,
                                                                   AttributeSet.class };

    /**
     * A stack entry that pairs a built object with how it attaches to its parent: isArray marks a
     * list that collects its children, and tagName supplies the setter suffix that fillTag uses.
     */
    private static class Tag {
        private Object obj;

        private boolean isArray;

        private String tagName;

        public Tag(Object tagObj, boolean isArray, String tagName) {
            obj = tagObj;
            this.isArray = isArray;
            this.tagName = tagName;
        }

    }

    private Context mContext;

    public XmlInflater(Context context) {
        this.mContext = context;
    }

    public Object inflate(int resId) {
        return inflate(mContext.getResources().getXml(resId));
    }

    private Object inflate(XmlPullParser parser) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        // attrs is a live view of the parser, so each constructor reads the attributes of the
        // start tag being handled at that moment.
        Object[] args = new Object[] { mContext, attrs };
        int type;
        Stack<Tag> tagStack;
        try {
            tagStack = new Stack<Tag>();
            // Nesting depth matches stack depth, so at each end tag the closing element's object
            // is on top and its parent sits directly beneath it.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    tagStack.push(newTag(parser, args));
                } else if (type == XmlPullParser.END_TAG) {
                    fillTag(tagStack);
                }
            }
        } catch (XmlPullParserException e) {
            throw new InflateException(e);
        } catch (IOException e) {
            throw new InflateException(parser.getPositionDescription(), e);
        }
        return tagStack.pop().obj;
    }

    @SuppressWarnings("unchecked")
    private void fillTag(Stack<Tag> tags) {
        // With one entry left, the popped tag would be the root, which has no parent, so it stays
        // for inflate to return.
        if (tags.size() <= 1) {
            return;
        }
        Tag currentTag = tags.pop();
        Tag lastTag = tags.peek();
        if (lastTag.isArray) {
            ((List<Object>) lastTag.obj).add(currentTag.obj);
        } else {
            try {
                Class<?> clazz = lastTag.obj.getClass();
                // For example, a child Foo under an object calls setFoo(foo), and an array whose
                // first attribute value is Items calls setItems(list).
                String methodName = "set" + currentTag.tagName;
                Method method = getMethod(clazz, methodName);
                // A missing setter is logged and the child is dropped instead of failing the
                // inflate.
                if (method == null) {
                    Log.e(TAG, String.format(
                            "cannot find method : %s in class %s", methodName,
                            clazz.toString()));
                    return;
                }
                method.invoke(lastTag.obj, currentTag.obj);
            } catch (Exception e) {
                throw new InflateException("fillTag got exception.", e);
            }
        }
    }

    /**
     * Matches by name only and returns the first match declared directly on clazz; inherited
     * methods are not searched and parameter types are not checked.
     */
    private Method getMethod(Class<?> clazz, String methodName) {
        Method mehtod = null;
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0, count = methods.length; i < count; i++) {
            mehtod = methods[i];
            if (mehtod.getName().equals(methodName)) {
                return mehtod;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Tag newTag(XmlPullParser parser, Object[] args) {
        Tag result;
        String tagName = parser.getName();
        // An array element becomes an empty list, and its first attribute value is kept as the
        // name used for the parent's setter.
        if ("array".equals(tagName)) {
            result = new Tag(new ArrayList<Object>(), true,
                    parser.getAttributeValue(0));
        } else {
            result = genObject(parser, args, tagName);
        }
        return result;
    }

    private Tag genObject(XmlPullParser parser, Object[] args, String tagName) {
        Tag tag;
        // A string element loads no class; its object is simply its first attribute's value.
        if ("string".equals(tagName)) {
            tag =  new Tag(parser.getAttributeValue(0), false, tagName);
            return tag;
        }
        // Any other tag name is a simple class name in this class's package, so tag Foo loads Foo
        // from here.
        String name = PACKAGE_NAME + "." + tagName;
        Class<?> clazz = sClassMap.get(name);
        Object instance;
        try {
            if (clazz == null) {
                clazz = Class.forName(name);
                sClassMap.put(name, clazz);
            }
            Constructor<?> ctor = clazz.getConstructor(CTOR_SIGNATURE);
            instance = ctor.newInstance(args);
        } catch (Exception e) {
            // A failed class load, a missing constructor or a throwing constructor all surface as
            // InflateException naming the class.
            throw new InflateException(String
                    .format("create Tag:%s error.", name), e);
        }
        tag = new Tag(instance, false, tagName);
        return tag;
    }
}
