// Stand-in for ARouter's @Autowired (com.alibaba:arouter-annotation): marks a field that the
// target's <Class>$$ARouter$$Autowired injector fills from the launch extras.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Autowired {
    String name() default "";
}
