/*
 * Spring web application context that builds its bean definitions from two kinds of config
 * locations. Ordinary locations are XML resources read by the XML reader. Annotation locations
 * name classes that are scanned for SpringBeans, SpringBean and SpringFactory and turned into
 * RootBeanDefinitions by hand. loadBeanDefinitions handles the locations in order and fails on any
 * that yields nothing unless it is marked optional.
 */
package cz.drabevex.mvc.spring;

import cz.drabevex.mvc.spring.annotations.LazyInit;
import cz.drabevex.mvc.spring.annotations.ListRow;
import cz.drabevex.mvc.spring.annotations.Property;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.spring.annotations.SpringBeans;
import cz.drabevex.mvc.spring.annotations.SpringFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

// XML context that also reads annotated classes: "annotation*:" names a class or a package tree ("pkg.**"); "!" after a prefix: may match nothing.
public class AnnotationAwareWebApplicationContext extends XmlWebApplicationContext {
    /**
     * Locations starting with this exact text are annotation locations; the asterisk is part of
     * the literal prefix.
     */
    private static final String ANNOTATION_PREFIX = "annotation*:";

    private static final String PACKAGE_TREE_SUFFIX = ".**";

    public AnnotationAwareWebApplicationContext(PropertySource<?>[] sources) {
        for (PropertySource<?> source : sources) {
            // Each source is added first in turn, so the last element of the array gets the
            // highest precedence, and all of them outrank the environment's own sources.
            getEnvironment().getPropertySources().addFirst(source);
        }
    }

    @Override
    protected void loadBeanDefinitions(XmlBeanDefinitionReader reader) throws IOException {
        BeanDefinitionRegistry registry = reader.getRegistry();
        // Registers the standard annotation processors, so autowiring works for the
        // hand-registered definitions without an annotation-config element in the XML.
        AnnotationConfigUtils.registerAnnotationConfigProcessors(registry);
        for (String location : getConfigLocations()) {
            boolean annotations = location.startsWith(ANNOTATION_PREFIX);
            // For XML locations the prefix runs up to the first colon: classpath:!beans.xml gives
            // start 10. A location without a colon gives start 0.
            int start = annotations ? ANNOTATION_PREFIX.length() : location.indexOf(':') + 1;
            boolean optional = location.startsWith("!", start);
            // The optional marker sits right after the prefix and is cut off: classpath:!beans.xml
            // leaves the path beans.xml.
            String path = location.substring(start + (optional ? 1 : 0));
            boolean found;
            if (annotations) {
                List<Class<?>> classes = findClasses(path);
                classes.forEach(c -> registerBeans(registry, c));
                // Nothing is found when the named class is absent or no class in the tree declares
                // beans.
                found = !classes.isEmpty();
            } else {
                // The prefix is rejoined with the path minus the marker, giving
                // classpath:beans.xml; found is true whenever at least one resource comes back.
                Resource[] resources = getResources(location.substring(0, start) + path);
                reader.loadBeanDefinitions(resources);
                found = resources.length > 0;
            }
            // A non-optional location must contribute something; otherwise startup stops with
            // IllegalStateException.
            if (!found && !optional) {
                throw new IllegalStateException("No bean definitions found at " + location);
            }
        }
    }

    private List<Class<?>> findClasses(String name) {
        List<Class<?>> classes = new ArrayList<>();
        // The .** suffix scans the package and all its subpackages. Anything else is one fully
        // qualified class name, skipped when absent, which leaves the verdict to the optional
        // check.
        if (name.endsWith(PACKAGE_TREE_SUFFIX)) {
            // false turns off the default component filters, so only the include filter below
            // selects classes. The scanner's own candidate check still applies, so interfaces are
            // not returned.
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false, getEnvironment());
            scanner.setResourceLoader(this);
            // Each scanned class is loaded, because declaresBeans inspects fields and methods by
            // reflection rather than class metadata.
            scanner.addIncludeFilter((metadataReader, factory) -> declaresBeans(load(metadataReader.getClassMetadata().getClassName())));
            // The base package is the name without the suffix: com.example.** scans com.example.
            Set<BeanDefinition> candidates = scanner.findCandidateComponents(name.substring(0, name.length() - PACKAGE_TREE_SUFFIX.length()));
            for (BeanDefinition candidate : candidates) {
                classes.add(load(candidate.getBeanClassName()));
            }
        } else if (ClassUtils.isPresent(name, getClassLoader())) {
            classes.add(load(name));
        }
        return classes;
    }

    private Class<?> load(String className) {
        return ClassUtils.resolveClassName(className, getClassLoader());
    }

    /**
     * A class qualifies when it carries either type annotation, has a SpringBean field or has a
     * SpringFactory method. Only declared members are checked; inherited ones are not.
     */
    private static boolean declaresBeans(Class<?> c) {
        if (c.isAnnotationPresent(SpringBeans.class) || c.isAnnotationPresent(SpringBean.class)) {
            return true;
        }
        for (Field field : c.getDeclaredFields()) {
            if (field.isAnnotationPresent(SpringBean.class)) {
                return true;
            }
        }
        for (Method method : c.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SpringFactory.class)) {
                return true;
            }
        }
        return false;
    }

    private static void registerBeans(BeanDefinitionRegistry registry, Class<?> c) {
        SpringBeans beans = c.getAnnotation(SpringBeans.class);
        if (beans != null) {
            for (SpringBean bean : beans.value()) {
                // Each entry supplies its own name and type; the registry rejects the default
                // empty id, and the type defaults to Object.
                registry.registerBeanDefinition(bean.id(), definition(bean.type(), bean));
            }
        }
        for (Field field : c.getDeclaredFields()) {
            SpringBean bean = field.getAnnotation(SpringBean.class);
            if (bean != null) {
                // A field is only a declaration: the bean takes the field's name and declared
                // type, and the annotation's id and type are ignored.
                registry.registerBeanDefinition(field.getName(), definition(field.getType(), bean));
            }
        }
        SpringBean self = c.getAnnotation(SpringBean.class);
        if (self != null) {
            RootBeanDefinition definition = definition(c, self);
            Scope scope = AnnotatedElementUtils.findMergedAnnotation(c, Scope.class);
            if (scope != null) {
                definition.setScope(scope.scopeName());
            }
            // The class bean is named with a lowercased first letter, so PersonListContext becomes
            // personListContext, as PageController expects. Spring's Scope, also found as a
            // meta-annotation, applies only here; all other definitions keep the default scope.
            registry.registerBeanDefinition(StringUtils.uncapitalize(c.getSimpleName()), definition);
        }
        for (Method method : c.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SpringFactory.class)) {
                continue;
            }
            // The declaring class is registered once, under its fully qualified name, as a lazy
            // infrastructure bean. It serves as the factory instance for all its SpringFactory
            // methods.
            if (!registry.containsBeanDefinition(c.getName())) {
                RootBeanDefinition config = new RootBeanDefinition(c);
                config.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                config.setLazyInit(true);
                registry.registerBeanDefinition(c.getName(), config);
            }
            RootBeanDefinition definition = new RootBeanDefinition();
            definition.setFactoryBeanName(c.getName());
            definition.setUniqueFactoryMethodName(method.getName());
            definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
            definition.setLazyInit(true);
            // Each factory bean is named after its method and created lazily; the method name is
            // marked as not overloaded, and its parameters are autowired.
            registry.registerBeanDefinition(method.getName(), definition);
        }
    }

    private static RootBeanDefinition definition(Class<?> type, SpringBean bean) {
        RootBeanDefinition definition = new RootBeanDefinition(type);
        // Only FALSE makes the bean eager; TRUE and DEFAULT both make it lazy.
        definition.setLazyInit(bean.lazyInit() != LazyInit.FALSE);
        for (Property property : bean.properties()) {
            // A non-empty list wins over value, and its rows become a ManagedList of strings.
            // Otherwise value is set as it is, so a Property with neither sets an empty string.
            if (property.list().length > 0) {
                ManagedList<String> list = new ManagedList<>();
                for (ListRow row : property.list()) {
                    list.add(row.value());
                }
                definition.getPropertyValues().add(property.name(), list);
            } else {
                definition.getPropertyValues().add(property.name(), property.value());
            }
        }
        return definition;
    }
}
