/*
 * Holds one edited bean on a page and exposes it to the browser through DWR remote methods. These
 * methods read and write bean properties, keep list-valued properties up to date (entry rows,
 * table rows edited through a template form, enum rows and referenced-bean rows), load, step
 * through, create, save, copy and delete the bean, and track file uploads. Most remote methods
 * first clear stale messages and run validation callbacks for the property path. They then change
 * the shared bean, post an event and answer with an ActionResult built from the bean, the dirty
 * flag, the render mode and the messages. Annotated callbacks are indexed by property path in
 * initAutowiredComponents, which must run before any property change looks them up. Named actions
 * are looked up in the inherited actions map and run under an optional per-action lock.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.BeanValidationUtil;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.bean.TextBean;
import cz.drabevex.mvc.bean.core.BeanWithId;
import cz.drabevex.mvc.bean.core.EditableBean;
import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.context.core.ActionResult;
import cz.drabevex.mvc.context.core.FormInfo;
import cz.drabevex.mvc.context.events.OnAddBeanTableRow;
import cz.drabevex.mvc.context.events.OnAddEntryRow;
import cz.drabevex.mvc.context.events.OnAddEntryTableRow;
import cz.drabevex.mvc.context.events.OnAddEnumEntryRow;
import cz.drabevex.mvc.context.events.OnClearEntryTableForm;
import cz.drabevex.mvc.context.events.OnDeleteEntryRow;
import cz.drabevex.mvc.context.events.OnDeleteEvent;
import cz.drabevex.mvc.context.events.OnLoadEvent;
import cz.drabevex.mvc.context.events.OnPopulateEntryTableRow;
import cz.drabevex.mvc.context.events.OnSaveEvent;
import cz.drabevex.mvc.context.events.OnSetEnumListProperty;
import cz.drabevex.mvc.context.events.OnSetProperty;
import cz.drabevex.mvc.dwr.util.DwrUtil;
import cz.drabevex.mvc.dwr.util.MVCPageUtil;
import cz.drabevex.mvc.messages.ErrorMessage;
import cz.drabevex.mvc.messages.Message;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.PropertyBindError;
import cz.drabevex.mvc.messages.SuccessMessage;
import cz.drabevex.mvc.messages.WarningMessage;
import cz.drabevex.mvc.services.BaseBeanService;
import cz.drabevex.mvc.services.BaseService;
import cz.drabevex.mvc.servlet.RequestUtils;
import cz.drabevex.mvc.spring.context.FormCallback;
import cz.drabevex.mvc.spring.context.FormComponent;
import cz.drabevex.mvc.spring.util.ContextBeanUtils;
import cz.drabevex.mvc.upload.OutputStreamListener;
import cz.drabevex.mvc.upload.UploadInfo;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.GenericTypeUtils;
import cz.drabevex.mvc.util.JavaBeansUtil;
import cz.drabevex.mvc.util.NumberUtils;
import cz.drabevex.mvc.validation.BeanValidator;
import cz.drabevex.mvc.validation.FieldValidator;
import cz.drabevex.mvc.validation.MetadataDrivenBeanValidator;
import cz.drabevex.mvc.validation.MetadataDrivenFieldValidator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.annotations.RemoteMethod;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.multipart.MultipartFile;

/**
 * Generic over the bean type B, the service BS that gets, creates and copies it, and the key type
 * PK that resolveId produces from incoming strings. Subclasses supply key resolution, render-mode
 * handling, validation, stepping between entries and post-load initialization.
 */
public abstract class AbstractBeanContext<
	B extends SimpleBean,
	BS extends BaseBeanService<B,PK>,
	PK extends Comparable<PK> & Serializable
> extends AbstractPageContext<B,BS> implements BeanContextApi<B>
{
	/**
	 * The single bean this context edits. Loaders replace it and remote methods change it in
	 * place. It is null after a failed load or create.
	 */
	protected B bean;
	protected final FormInfo formInfo = new FormInfo();

	/**
	 * Validates a whole bean: the grid template in doAddEntryTableRow and the edited bean in
	 * invokeValidator. It can be replaced through setBeanValidator, and invokeValidator skips it
	 * when null.
	 */
	protected BeanValidator beanValidator = new MetadataDrivenBeanValidator();

	/**
	 * Checks one raw string value in setProperty; its field errors decide whether the value is
	 * written.
	 */
	protected FieldValidator fieldValidator = new MetadataDrivenFieldValidator();

	/**
	 * Stays null when Spring finds no matching beans; invokeValidator runs each entry after
	 * beanValidator.
	 */
	@Autowired(required=false)
	@FormComponent(suppressDefaultAutowire=true)
	private Collection<BeanContextValidator<B>> beanValidators;

	/**
	 * Key for callbacks that apply to every property; it is always looked up last, after every
	 * prefix of the property path.
	 */
	private static final String DEFAULT_CALLBACK_KEY = "$";

	/**
	 * Maps a property path, with list indexes written as [], or the default key to a callback,
	 * validator or action. A key with several registered callbacks holds a MultiCallback.
	 */
	protected Map<String,Component> callbacks;

	/**
	 * Set by every successful change that goes through postprocessSetProperty or
	 * postprocessUploadInfo. Cleared after load, create, save, copy and delete, and sent back in
	 * ActionResults that carry it.
	 */
	protected boolean dirty = false;

	/**
	 * Starts at -1. setRender sets it, and chooseRenderMode sets it to 1 whenever a non-null bean
	 * is shown.
	 */
	protected int render = -1;

	/**
	 * Module paths, possibly with a slash-separated namespace, whose beans
	 * initBeanContextAfterLoad puts into contextMap next to this bean.
	 */
	protected List<String> parentContexts = Collections.emptyList();
	/**
	 * Only stored and returned by this class.
	 */
	protected List<String> childContexts = Collections.emptyList();

	@Autowired(required=false)
	@FormCallback
	private Collection<BeanCallback<SimpleBean>> formCallbacks;

	/**
	 * Added to the inherited components collection and passed to initTagsAndActions; null when
	 * Spring finds none.
	 */
	@Autowired(required=false)
	@FormComponent(suppressDefaultAutowire=true)
	private Collection<Component> formComponents;

	/**
	 * When true, getBeanInstance reloads the bean from the service, so saveBean can pass the
	 * before and after state to OnSaveEvent. The default is false.
	 */
	@Value("${audit.track.changes:false}")
	private boolean trackBeanChanges;

	/**
	 * Runs the inherited setup first, then registers tags and actions from formComponents and
	 * indexes the callbacks. It is final so subclasses cannot skip the indexing that property
	 * changes rely on.
	 */
	@Override
	protected final void initAutowiredComponents()
	{
		super.initAutowiredComponents();

		initTagsAndActions(formComponents);
		initCallbacks();
	}

	@Override
	protected final void addAutowiredComponents()
	{
		// Inherited components go in first; the form components are appended only when present.
		super.addAutowiredComponents();

		if (formComponents != null)
		{
			components.addAll(formComponents);
		}
	}

	/**
	 * Creates the map only when setCallbacks has not supplied one, so an injected mapping is kept
	 * and annotated callbacks are merged into it.
	 */
	private void initCallbacks()
	{
		if (callbacks == null)
		{
			callbacks = CollectionUtils.newMap();
		}
		// Returns only after the map exists, so later lookups never meet a null callbacks map.
		if (formCallbacks == null) return;

		for (BeanCallback<SimpleBean> callback : formCallbacks)
		{
			// The annotation is read from the runtime class. Without it fc is null and
			// initCallback registers nothing.
			FormCallback fc = callback.getClass().getAnnotation(FormCallback.class);
			initCallback(callback, fc);
		}
	}

	/**
	 * With module mappings, every mapping that matches this context's bean class or module adds
	 * its own property list. Without mappings, the annotation's value list is used. An empty list
	 * falls back to the default key.
	 */
	private void initCallback(BeanCallback<SimpleBean> callback, FormCallback fc)
	{
		if (fc != null)
		{
			if (ArrayUtils.isNotEmpty(fc.modules()))
			{
				Class<?> beanClass = ContextBeanUtils.getCachedBeanClass(getClass());
				String beanModule = getModule();

				for (FormCallback.Mapping mapping : fc.modules())
				{
					if (isCallbackMapped(beanClass, beanModule, mapping))
					{
						addCallback(mapping.properties(), callback);
					}
				}
			}
			else
			{
				addCallback(fc.value(), callback);
			}
		}
	}

	/**
	 * Object.class and an empty name count as "not given". Example: a mapping with moduleBean Foo
	 * and no name matches when the context bean class is Foo or a supertype of Foo. Adding
	 * moduleName "Foo" also requires getModule() to return "Foo". With no bean class on the
	 * mapping, or a null context class, only the name decides.
	 */
	private boolean isCallbackMapped(Class<?> beanClass, String module, FormCallback.Mapping mapping)
	{
		Class<?> moduleBean = mapping.moduleBean();
		String moduleName = mapping.moduleName();

		boolean hasModuleBean =  moduleBean != null && !Object.class.equals(moduleBean);
		boolean hasModuleName = StringUtils.isNotEmpty(moduleName);

		if (beanClass != null && hasModuleBean)
		{
			if (hasModuleName)
			{
				return beanClass.isAssignableFrom(moduleBean) && moduleName.equals(module);
			}
			return beanClass.isAssignableFrom(moduleBean);
		}
		return hasModuleName && moduleName.equals(module);
	}

	/**
	 * A null or empty array registers the callback under the default key, so it fires for every
	 * property.
	 */
	private void addCallback(String[] properties, BeanCallback<SimpleBean> callback)
	{
		if (properties != null && properties.length > 0)
		{
			for (String property : properties)
			{
				addCallback(property, callback);
			}
		}
		else
		{
			addCallback(DEFAULT_CALLBACK_KEY, callback);
		}
	}

	/**
	 * The first callback for a key is stored directly. A second turns the entry into a
	 * MultiCallback holding both, and later ones are appended to it. An existing entry of another
	 * Component type is kept, and the new callback is not stored.
	 */
	private void addCallback(String property, BeanCallback<SimpleBean> callback)
	{
		if (callbacks.containsKey(property))
		{
			Component component = callbacks.get(property);
			if (component instanceof MultiCallback)
			{
				((MultiCallback)component).addCallback(callback);
			}
			else if (component instanceof BeanCallback)
			{
				@SuppressWarnings("unchecked")
				BeanCallback<SimpleBean> cb = (BeanCallback<SimpleBean>)component;
				callbacks.put(property, new MultiCallback(cb, callback));
			}
		}
		else
		{
			callbacks.put(property, callback);
		}
	}

	/**
	 * Stores the new mode before calling onChangeRenderMode with the old one, so the hook can
	 * compare both. As in every remote method here, exceptions are turned into the thrown result
	 * of dispatchError.
	 */
	@RemoteMethod
	public final ActionResult setRender(
		int render
	)
	{
		try
		{
			int oldRender = this.render;

			this.render = render;
			onChangeRenderMode(oldRender);

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * When this runs, this.render already holds the new mode.
	 */
	protected abstract void onChangeRenderMode(int oldRender);

	@RemoteMethod
	public final ActionResult getProperty(
		String property
	)
	{
		try
		{
			return actionResult(doGetProperty(property));
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Reads the value through Binder. The debug line reads the path a second time, but only when
	 * debug logging is on.
	 */
	protected Object doGetProperty(String property)
	{
		if (log.isDebugEnabled()) log.debug("bean."+property+" == '"+Binder.get(bean, property)+"'");

		return Binder.get(bean, property);
	}

	/**
	 * Validation comes before the write. The raw string is checked by fieldValidator and by the
	 * validation callbacks for each path prefix. The value is written, the event posted and the
	 * property callbacks run only if no field error is recorded for this property; otherwise the
	 * bean stays unchanged and only the messages return.
	 */
	@RemoteMethod
	public final ActionResult setProperty(
		String property,
		String value
	)
	{
		if (log.isDebugEnabled())
		{
			log.debug("bean."+property+" = '"+value+"'");
		}

		try
		{
			DwrUtil.setMessages(DwrUtil.getRequest(), messages);

			messages.removeNonFieldMessages();
			// Calls the overridable variant, which also clears errors on properties whose
			// requiredIf or notRequiredIf rules depend on this one.
			removeFieldMessages(property);

			messages.add(fieldValidator.validate(bean, property, value));

			processValidationCallbacks(property);

			// Only field errors on this property block the write; errors on other fields do not.
			if (!messages.hasFieldErrors(property))
			{
				doSetProperty(property, value);
				events.post(new OnSetProperty<B>(bean, getBeanModule(), property, value));

				return postprocessSetProperty(property);
			}

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * There is no field validator here, and any error left after the validation callbacks, on any
	 * field, blocks the write.
	 */
	@RemoteMethod
	public final ActionResult setEnumListProperty(
		String property,
		List value
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			processValidationCallbacks(property);

			if (!messages.hasErrors())
			{
				doSetEnumListProperty(property, value);
				events.post(new OnSetEnumListProperty<B>(bean, getBeanModule(), property, value));

				return postprocessSetProperty(property);
			}

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Stores the client's list on the property as given.
	 */
	protected void doSetEnumListProperty(String property, List<?> value)
	{
		Binder.set(bean, property, value);
	}

	/**
	 * Appends a default row and returns the whole list as data, unless a property callback asks
	 * for a full redisplay.
	 */
	@RemoteMethod
	public final ActionResult addEntryRow(
		String property
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			processValidationCallbacks(property);

			if (!messages.hasErrors())
			{
				Object row = doAddEntryRow(property);
				events.post(new OnAddEntryRow<B>(bean, getBeanModule(), property, row));

				return postprocessSetProperty(property, Binder.get(bean, property));
			}

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Finds the row class from the declared generic list type; for a List<Foo> property a new Foo
	 * is created and appended. The list must already exist on the bean.
	 */
	protected Object doAddEntryRow(
		String property
	) throws InstantiationException, IllegalAccessException
	{
		Type type = Binder.type(bean, property);
		@SuppressWarnings("unchecked")
		List<? super Object> list = (List<? super Object>)Binder.get(bean, property);

		Class<?> entryClazz = GenericTypeUtils.listEntryType(type);
		Object row = createBeanInstance(entryClazz);

		list.add(row);

		return row;
	}

	/**
	 * Commits the template form into the list. The second error check catches messages added by
	 * the template validation or by event handlers; in that case the list is returned without
	 * property callbacks and without setting the dirty flag.
	 */
	@RemoteMethod
	public final ActionResult addEntryTableRow(
		String property,
		int rowNum
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			processValidationCallbacks(property);

			if (!messages.hasErrors())
			{
				Object row = doAddEntryTableRow(property, rowNum);
				events.post(new OnAddEntryTableRow<B>(bean, getBeanModule(), property, rowNum, row));

				if (!messages.hasErrors())
				{
					return postprocessSetProperty(property, Binder.get(bean, property));
				}

				return actionResult(Binder.get(bean, property));
			}

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Validates the bean stored under property + "Template" as a whole and returns null on
	 * failure. On success the template object itself becomes the row, so the list and the template
	 * property share one object until doClearEntryTableForm or doPopulateEntryTableRow replaces
	 * the template.
	 */
	protected Object doAddEntryTableRow(
		String property,
		int rowNum
	)
	{
		@SuppressWarnings("unchecked")
		List<? super Object> list = (List<? super Object>)Binder.get(bean, property);
		Object template = Binder.get(bean, gridTemplateProperty(property));

		messages.add(beanValidator.validateBean(gridTemplateProperty(property), template));

		Object row = null;
		if (!messages.hasErrors())
		{
			row = template;

			// rowNum -1 means append. Example: with 3 rows and rowNum -1, poradi is 4 and the row
			// is appended; with rowNum 1, poradi is 2, which is not above 3, so index 1 is
			// replaced.
			int poradi = rowNum != -1? (rowNum + 1) : (list.size() + 1);

			// poradi is 1-based and is passed to Binder as a string.
			Binder.set(row, "poradi", Integer.toString(poradi));

			if (poradi > list.size())
			{
				list.add(row);
			}
			else
			{
				list.set(rowNum, row);
			}
		}

		return row;
	}

	/**
	 * Loads an existing row into the template form for editing. No validation callbacks run and
	 * the dirty flag is left as is.
	 */
	@RemoteMethod
	public final ActionResult populateEntryTableRow(
		String property,
		int rowNum
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			Object row = doPopulateEntryTableRow(property, rowNum);

			events.post(new OnPopulateEntryTableRow<B>(bean, getBeanModule(), property, rowNum, row));

			return actionResult(row);
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Copies the row into a fresh instance, so edits in the form leave the list untouched until
	 * addEntryTableRow writes the template back at rowNum. A rowNum outside the list throws from
	 * list.get.
	 */
	protected Object doPopulateEntryTableRow(
		String property,
		int rowNum
	) throws InstantiationException, IllegalAccessException
	{
		List<?> list = (List<?>)Binder.get(bean, property);
		Object row = list.get(rowNum);
		Type type = Binder.type(bean, property);
		Class<?> entryClazz = GenericTypeUtils.listEntryType(type);
		Object template = createBeanInstance(entryClazz);

		Binder.copyBeanProperties(row, template);

		Binder.set(bean, gridTemplateProperty(property), template);

		return template;
	}

	@RemoteMethod
	public final ActionResult clearEntryTableForm(
		String property
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			Object form = doClearEntryTableForm(property);

			events.post(new OnClearEntryTableForm<B>(bean, getBeanModule(), property, form));

			return actionResult(form);
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Replaces the template with a fresh instance of the list entry type. This drops unsaved form
	 * input and unlinks any row that still shares the old template object.
	 */
	protected Object doClearEntryTableForm(String property) throws InstantiationException, IllegalAccessException
	{
		Type type = Binder.type(bean, property);
		Class<?> entryClazz = GenericTypeUtils.listEntryType(type);
		Object template = createBeanInstance(entryClazz);

		Binder.set(bean, gridTemplateProperty(property), template);

		return template;
	}

	/**
	 * Links a list property to its form bean: "items" uses "itemsTemplate".
	 */
	private String gridTemplateProperty(String property)
	{
		return property + "Template";
	}

	@RemoteMethod
	public final ActionResult addEnumEntryRow(
		String property,
		String value
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			processValidationCallbacks(property);

			if (!messages.hasErrors())
			{
				doAddEnumEntryRow(property, value);
				events.post(new OnAddEnumEntryRow<B>(bean, getBeanModule(), property, value));

				return postprocessSetProperty(property, Binder.get(bean, property));
			}

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Turns the client string into a row according to the entry type: an enum constant by name (an
	 * unknown name makes Enum.valueOf throw IllegalArgumentException), a TextBean wrapping the
	 * text, or a Bean from createBeanInstance. Any other entry type adds nothing. Duplicates are
	 * not checked.
	 */
	protected void doAddEnumEntryRow(String property, String value) throws InstantiationException, IllegalAccessException
	{
		Type type = Binder.type(bean, property);
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>)Binder.get(bean, property);
		@SuppressWarnings("unchecked")
		Class entryClazz = GenericTypeUtils.listEntryType(type);
		Object enumValue;

		if (Enum.class.isAssignableFrom(entryClazz))
		{
			enumValue = Enum.valueOf(entryClazz, value);
		}
		else if (TextBean.class.isAssignableFrom(entryClazz))
		{
			enumValue = new TextBean(value);
		}
		else if (Bean.class.isAssignableFrom(entryClazz))
		{
			enumValue = createBeanInstance(entryClazz, value);
		}
		else
		{
			enumValue = null;
		}

		if (enumValue != null)
		{
			list.add(enumValue);
		}
	}

	@RemoteMethod
	public final ActionResult addBeanTableRow(
		String property,
		String module,
		String id
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			processValidationCallbacks(property);

			if (!messages.hasErrors())
			{
				doAddBeanTableRow(property, module, id);
				events.post(new OnAddBeanTableRow<B>(bean, getBeanModule(), property, module, id));

				return postprocessSetProperty(property, Binder.get(bean, property));
			}

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Only entry types implementing BeanWithId are handled; for other types the list stays
	 * unchanged and no message is added.
	 */
	protected void doAddBeanTableRow(String property, String module, String id) throws InstantiationException, IllegalAccessException
	{
		@SuppressWarnings("unchecked")
		List<? super Object> list = (List<? super Object>)Binder.get(bean, property);
		Type type = Binder.type(bean, property);
		Class<?> entryClazz = GenericTypeUtils.listEntryType(type);

		if (BeanWithId.class.isAssignableFrom(entryClazz))
		{
			Object newBean = createBeanInstance(entryClazz, module, id);
			addOrReplaceEntry(list, newBean);
		}
	}

	/**
	 * Compares ids with NumberUtils.isSame. A row with the same id is replaced in place and keeps
	 * its position; otherwise the new bean is appended. Every existing entry is cast to
	 * BeanWithId.
	 */
	private void addOrReplaceEntry(List<? super Object> list, Object newBean)
	{
		for (int i =0; i < list.size(); ++i)
		{
			Object entry = list.get(i);
			if (NumberUtils.isSame(((BeanWithId)entry).getId(), ((BeanWithId)newBean).getId()))
			{
				list.set(i, newBean);
				return;
			}
		}
		list.add(newBean);
	}

	/**
	 * No validation callbacks run before the removal; afterwards postprocessSetProperty sets the
	 * dirty flag.
	 */
	@RemoteMethod
	public final ActionResult deleteEntryRow(
		String property,
		int rowNum
	)
	{
		try
		{
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);

			doDeleteEntryRow(property, rowNum);
			events.post(new OnDeleteEntryRow<B>(bean, getBeanModule(), property, rowNum));

			return postprocessSetProperty(property);
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Clears the id on an EntryBean template, so a form filled from a row no longer carries that
	 * row's id. An index outside the list makes list.remove throw.
	 */
	protected void doDeleteEntryRow(String property, int rowNum)
	{
		Object template = Binder.get(bean, gridTemplateProperty(property));
		if (template instanceof EntryBean)
		{
			((EntryBean)template).setId(null);
		}

		List<?> list = (List<?>)Binder.get(bean, property);
		list.remove(rowNum);
	}

	/**
	 * Discards all messages, resolves the string id through the subclass, and reloads. OnLoadEvent
	 * is posted even when no bean was found.
	 */
	@RemoteMethod
	public final ActionResult loadBean(String id)
	{
		try
		{
			messages.clear();

			PK pk = resolveId(id);

			doLoadBean(pk);

			events.post(new OnLoadEvent<B>(bean, getBeanModule()));

			return showBean();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * An empty key skips the lookup and keeps the current bean. A found bean gets context and bean
	 * initialization. Any non-null bean is then validated and marked clean; a null bean adds the
	 * not-found warning instead.
	 */
	protected void doLoadBean(PK pk)
	{
		if (JavaBeansUtil.isNotEmpty(pk))
		{
			createBeanFromId(pk);

			if (bean != null)
			{
				initBeanContextAfterLoad();
				initBeanAfterLoad();
			}
		}
		if (bean != null)
		{
			validateBeanOnLoad(messages);
			resetDirty();
		}
		else
		{
			log.error("Cannot load/init bean instance");
			messages.add(new WarningMessage("warnings.bean.not.found"));
		}
	}

	/**
	 * Receives the context messages, so its findings are returned with the shown bean.
	 */
	protected abstract void validateBeanOnLoad(Messages messages);

	/**
	 * Stepping only applies to an EntryBean that is not the last one; otherwise the current bean
	 * is shown again with cleared messages.
	 */
	@RemoteMethod
	public final ActionResult loadNextBean()
	{
		try
		{
			messages.clear();

			if (bean instanceof EntryBean)
			{
				EntryBean entryBean = (EntryBean)bean;

				if (!entryBean.isLast())
				{
					doLoadNextBean(entryBean);

					events.post(new OnLoadEvent<B>(bean, getBeanModule()));
				}
			}

			return showBean();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	protected abstract void doLoadNextBean(EntryBean entryBean);

	/**
	 * Mirror of loadNextBean, using isFirst and doLoadPrevBean.
	 */
	@RemoteMethod
	public final ActionResult loadPrevBean()
	{
		try
		{
			messages.clear();

			if (bean instanceof EntryBean)
			{
				EntryBean entryBean = (EntryBean)bean;

				if (!entryBean.isFirst())
				{
					doLoadPrevBean(entryBean);

					events.post(new OnLoadEvent<B>(bean, getBeanModule()));
				}
			}

			return showBean();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	protected abstract void doLoadPrevBean(EntryBean entryBean);

	/**
	 * Default mode applied whenever a non-null bean is shown; subclasses may override it.
	 */
	protected void chooseRenderMode()
	{
		render = 1;
	}

	/**
	 * Runs the action registered as "create"; OnLoadEvent follows only when the result asks for a
	 * reload.
	 */
	@RemoteMethod
	public final ActionResult createBean()
	{
		try
		{
			ActionResult result = doInvokeAction("create", null);
			if (NumberUtils.isTrue(result.getReload()))
			{
				events.post(new OnLoadEvent<B>(bean, getBeanModule()));
			}
			return result;
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * With change tracking on, origBean is a fresh load of the stored state taken before the
	 * action, and newBean a fresh load taken after it; otherwise both are the in-memory bean.
	 * OnSaveEvent is posted only if the action left no errors.
	 */
	@RemoteMethod
	public final ActionResult saveBean(String name)
	{
		try
		{
			B origBean = getBeanInstance();
			ActionResult result = doInvokeAction(name, null);

			if (!messages.hasErrors())
			{
				B newBean = getBeanInstance();
				events.post(new OnSaveEvent<B>(origBean, newBean, getBeanModule()));
			}

			if (NumberUtils.isTrue(result.getReload()))
			{
				events.post(new OnLoadEvent<B>(bean, getBeanModule()));
			}

			return result;
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * loadOrCreateBean replaces bean, so the edited instance is saved and put back. The caller
	 * gets the loaded copy while the context keeps its own.
	 */
	protected B getBeanInstance()
	{
		if (trackBeanChanges)
		{
			B orig = bean;

			loadOrCreateBean();

			B loaded = bean;

			bean = orig;

			return loaded;
		}
		else
		{
			return bean;
		}
	}

	/**
	 * Same flow as createBean, using the "copy" action.
	 */
	@RemoteMethod
	public final ActionResult copyBean()
	{
		try
		{
			ActionResult result = doInvokeAction("copy", null);
			if (NumberUtils.isTrue(result.getReload()))
			{
				events.post(new OnLoadEvent<B>(bean, getBeanModule()));
			}
			return result;
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * OnDeleteEvent carries the bean held after the action and is posted only when no errors were
	 * recorded.
	 */
	@RemoteMethod
	public final ActionResult deleteBean()
	{
		try
		{
			ActionResult result = doInvokeAction("delete", null);

			if (!messages.hasErrors())
			{
				events.post(new OnDeleteEvent<B>(bean, getBeanModule()));
			}

			return result;
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	@RemoteMethod
	public final ActionResult invokeAction(String actionName, String[] params)
	{
		try
		{
			return doInvokeAction(actionName, params);
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Runs one invocation of an action at a time when getActionLock returns a lock, waiting at
	 * most synchronizationTimeout milliseconds. On timeout an error message is returned and the
	 * action does not run. The lock is released in finally, which is reached only after the lock
	 * was acquired.
	 */
	private ActionResult doInvokeAction(String actionName, String[] params)
		throws InterruptedException
	{
		if (actionName == null)
		{
			throw new IllegalArgumentException("action name is required");
		}

		Lock lock = getActionLock(actionName);
		if (lock != null &&
			!lock.tryLock(synchronizationTimeout, TimeUnit.MILLISECONDS))
		{
			messages.add(new ErrorMessage("errors.action.timeouted"));

			return actionResult();
		}
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("invoke action: "+actionName);
			}

			messages.clear();
			// Drops data from an earlier run, so the result holds only what this run stores under
			// the action data key.
			contextMap.remove("__ACTION_DATA__" + actionName);

			Action action = actions.get(actionName);
			if (action == null) throw new IllegalArgumentException("Unknown action: " + actionName);

			doValidateAction(action);

			// Validation errors, or a false return from the action, send back only the action data
			// and messages; success redisplays the whole bean.
			if (messages.hasErrors() || !doInvokeAction(action, params))
			{
				return actionResult(contextMap.get("__ACTION_DATA__" + actionName));
			}
			return showBean();
		}
		finally
		{
			if (lock != null) lock.unlock();
		}
	}

	/**
	 * Only BeanAction does work here. Any other Action returns false, so the caller returns the
	 * action data instead of the bean.
	 */
	protected boolean doInvokeAction(Action action, String[] params)
	{
		//noinspection ConstantConditions
		if (action instanceof BeanAction<?>)
		{
			if (log.isDebugEnabled()) log.debug("process action: "+action.actionName());

			@SuppressWarnings("unchecked")
			BeanAction<B> beanAction = (BeanAction<B>)action;
			return beanAction.process(this, bean, params, messages);
		}
		else
		{
			return false;
		}
	}

	/**
	 * An action that is also a BeanValidatorCallback validates the bean first, and its errors stop
	 * the action.
	 */
	protected void doValidateAction(Action action)
	{
		//noinspection ConstantConditions
		if (action instanceof BeanValidatorCallback<?>)
		{
			if (log.isDebugEnabled()) log.debug("validate action '"+action.actionName()+"'");

			@SuppressWarnings("unchecked")
			BeanValidatorCallback<B> validator = (BeanValidatorCallback<B>)action;
			messages.add(validator.validate(this, bean));
		}
	}

	/**
	 * Page-creation path. It loads the bean named by the request parameter module + "Id", or
	 * creates one without an id, then initializes the context and the bean with this request.
	 * Unlike doLoadBean it neither validates nor resets the dirty flag.
	 */
	protected void doCreate(HttpServletRequest request, String page)
	{
		super.doCreate(request, page);

		PK beanId = getBeanIdFromRequest();

		if (JavaBeansUtil.isNotEmpty(beanId))
		{
			if (log.isDebugEnabled())
				log.debug("[" + request.getAttribute("__pageContextId__") + "] create: beanId=" + beanId);

			createBeanFromId(beanId);
		}
		else
		{
			loadBeanWithoutId(request);
		}

		initBeanContextAfterLoad();
		initBeanAfterLoad(request);
	}

	/**
	 * Keeps field messages and does not set the dirty flag; postprocessUploadInfo does that once
	 * getUploadInfo reports the upload as done.
	 */
	@RemoteMethod
	public final ActionResult uploadFile(String property, MultipartFile file)
	{
		try
		{
			messages.removeNonFieldMessages();

			doUploadFile(property, file);

			return actionResult();
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Stores the multipart file object itself, possibly null, on the property.
	 */
	protected void doUploadFile(String property, MultipartFile file)
	{
		if (log.isDebugEnabled())
		{
			if (file != null)
			{
				log.debug("upload: " + property+", file="+file.getOriginalFilename());
			}
			else
			{
				log.debug("upload: " + property+", file==null");
			}
		}

		Binder.set(bean, property, file);
	}

	@RemoteMethod
	public final ActionResult getUploadInfo(String property)
	{
		try
		{
			return doGetUploadInfo(property);
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Session attributes are keyed by the property name, or by an empty suffix that wins when
	 * present. A finished upload has both attributes cleared, so it is reported once, and then
	 * gets dirty and callback handling. An unfinished upload returns its progress, and a missing
	 * one returns a new UploadInfo.
	 */
	private ActionResult doGetUploadInfo(String property)
	{
		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();

		String suffix = property;

		// an upload info stored without property suffix takes precedence
		if (req.getSession().getAttribute("UPLOAD_INFO_") != null)
		{
			suffix = "";
		}

		UploadInfo uploadInfo =
			(UploadInfo)req.getSession().getAttribute("UPLOAD_INFO_"+suffix);

		if (uploadInfo != null && uploadInfo.isDone())
		{
			req.getSession().setAttribute("UPLOAD_INFO_"+suffix, null);
			req.getSession().setAttribute("PROGRESS_LISTENER_"+suffix, null);

			return postprocessUploadInfo(property, uploadInfo);
		}

		return actionResult(uploadInfo != null? uploadInfo: new UploadInfo());
	}

	@RemoteMethod
	public final ActionResult cancelUpload(String property)
	{
		try
		{
			return doCancelUpload(property);
		}
		catch (Exception e)
		{
			throw dispatchError(e);
		}
	}

	/**
	 * Finds the progress listener with the same suffix rule as doGetUploadInfo and aborts it;
	 * without a listener nothing happens.
	 */
	private ActionResult doCancelUpload(String property)
	{
		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();

		String suffix = property;

		if (req.getSession().getAttribute("PROGRESS_LISTENER_") != null)
		{
			suffix = "";
		}
		OutputStreamListener listener =
			(OutputStreamListener)req.getSession().getAttribute("PROGRESS_LISTENER_"+suffix);

		if (listener != null)
		{
			listener.abort();
		}

		return actionResult();
	}

	/**
	 * Also removes errors on other properties whose requiredIf or notRequiredIf rules name this
	 * property first, because a change here can make those errors stale. Example: if "b" has an
	 * error and a requiredIf rule led by "a", setting "a" clears the error on "b". Names are
	 * collected first and removed after the loop over getErrors.
	 */
	protected void removeFieldMessages(String property)
	{
		messages.removeFieldMessages(property);

		if (messages.hasMessages())
		{
			Set<String> removed = new HashSet<String>(messages.getList().size());

			for (Message message : messages.getErrors())
			{
				if (message instanceof PropertyBindError)
				{
					String validatedProperty = ((PropertyBindError)message).getProperty();

					removeFieldMessages(removed, BeanValidationUtil.requiredIf(bean, validatedProperty), property, validatedProperty);
					removeFieldMessages(removed, BeanValidationUtil.notRequiredIf(bean, validatedProperty), property, validatedProperty);
				}
			}
			for (String removedProperty : removed)
			{
				messages.removeFieldMessages(removedProperty);
			}
		}
	}

	/**
	 * Element 0 of each rule array is the controlling property; null rules are skipped.
	 */
	private void removeFieldMessages(Set<String> removed, String[][] validators, String property, String validatedProperty)
	{
		if (ArrayUtils.isNotEmpty(validators))
		{
			for (String[] validator : validators)
			{
				if (validator != null && property.equals(validator[0]))
				{
					removed.add(validatedProperty);
				}
			}
		}
	}

	protected ActionResult actionResult()
	{
		return new ActionResult(null, dirty, preprocessMessages());
	}

	/**
	 * Upload results use a constructor without the dirty flag.
	 */
	protected ActionResult actionResult(UploadInfo uploadInfo)
	{
		return new ActionResult(uploadInfo, preprocessMessages());
	}

	protected ActionResult actionResult(Object data)
	{
		return new ActionResult(data, dirty, preprocessMessages());
	}

	/**
	 * chooseRenderMode runs only when there is a bean; otherwise the last mode is sent with a null
	 * bean.
	 */
	protected ActionResult showBean(UploadInfo uploadInfo)
	{
		if (bean != null)
			chooseRenderMode();

		return new ActionResult(render, bean, dirty, preprocessMessages(), uploadInfo);
	}

	protected ActionResult showBean()
	{
		if (bean != null)
			chooseRenderMode();

		return new ActionResult(render, bean, dirty, preprocessMessages());
	}

	protected ActionResult postprocessSetProperty(String property)
	{
		return postprocessSetProperty(property, null);
	}

	/**
	 * Sets the dirty flag, then runs property callbacks. If any returns true the whole bean is
	 * resent; otherwise only data goes back, such as the updated list for row operations or null
	 * for a plain property.
	 */
	protected ActionResult postprocessSetProperty(String property, Object data)
	{
		updateDirty();

		if (processPropertyCallbacks(property))
		{
			return showBean();
		}

		return actionResult(data);
	}

	protected ActionResult postprocessUploadInfo(String property, UploadInfo uploadInfo)
	{
		updateDirty();

		if (processPropertyCallbacks(property))
		{
			return showBean(uploadInfo);
		}

		return actionResult(uploadInfo);
	}

	/**
	 * Passes the raw client string to Binder; subclasses may override this to convert or redirect
	 * the value.
	 */
	protected void doSetProperty(String property, String value)
	{
		Binder.set(bean, property, value);
	}

	public B getBean()
	{
		return bean;
	}

	/**
	 * Collects into a fresh Messages, not the context's own: first beanValidator on the whole
	 * bean, then each injected validator, then the subclass's validateBean. Null validators are
	 * skipped.
	 */
	public final Messages invokeValidator()
	{
		Messages msgs = Messages.getInstance();

		if (beanValidator != null)
		{
			msgs.add(beanValidator.validateBean(null, bean));
		}

		if (beanValidators != null)
		{
			for (BeanValidatorCallback<B> validator : beanValidators)
			{
				msgs.add(validator.validate(this, bean));
			}
		}

		validateBean(msgs);

		return msgs;
	}

	protected abstract void validateBean(Messages messages);

	/**
	 * Builds a new bean, marks it clean, initializes it and then validates it. A null result adds
	 * the not-created warning.
	 */
	public void invokeCreateMethod()
	{
		loadBeanWithoutId();

		if (bean != null)
		{
			resetDirty();

			initBeanContextAfterLoad();
			initBeanAfterLoad();

			validateBeanOnLoad(messages);
		}
		else
		{
			log.error("Cannot create bean instance");
			messages.add(new WarningMessage("warnings.bean.not.created"));
		}
	}

	/**
	 * Same sequence as invokeCreateMethod, but a bean that already has an id is reloaded.
	 */
	public void invokeLoadMethod()
	{
		loadOrCreateBean();

		if (bean != null)
		{
			resetDirty();

			initBeanContextAfterLoad();
			initBeanAfterLoad();

			validateBeanOnLoad(messages);
		}
		else
		{
			log.error("Cannot load/init bean instance");
			messages.add(new WarningMessage("warnings.bean.not.found"));
		}
	}

	/**
	 * Reloads by id only when the current bean is a BeanWithId that reports notEmpty. The id is
	 * cast to PK without a check.
	 */
	protected void loadOrCreateBean()
	{
		// zalozi novy nebo nacte existujiciho podle id
		if (bean instanceof BeanWithId && bean.notEmpty())
		{
			createBeanFromId((PK)((BeanWithId)bean).getId());
		}
		else
		{
			loadBeanWithoutId();
		}
	}

	/**
	 * Only clears the dirty state.
	 */
	public void invokeSaveMethod()
	{
		resetDirty();
	}

	public void invokeDeleteMethod()
	{
		resetDirty();
	}

	public void addSaveSuccessMessage()
	{
		messages.add(new SuccessMessage("message.bean.saved"));
	}

	/**
	 * Replaces the bean with the service's copy and marks it clean.
	 */
	public void invokeCopyMethod()
	{
		bean = beanService.copy(bean);

		resetDirty();
	}

	protected void createBeanFromPK(String id)
	{
		createBeanFromId(resolveId(id));
	}

	/**
	 * Reads the parameter named bean module + "Id"; a missing value or the literal text "null"
	 * gives null.
	 */
	protected final PK getBeanIdFromRequest()
	{
		String beanIdParam = RequestUtils.getStringParam(requestParameters, getBeanModule() + "Id");

		if (beanIdParam == null || "null".equals(beanIdParam)) return null;

		return resolveId(beanIdParam);
	}

	protected abstract PK resolveId(String id);

	/**
	 * Leaves bean null when the service returns nothing; callers check for that.
	 */
	protected void createBeanFromId(PK id)
	{
		bean = beanService.get(id);
	}

	/**
	 * With no DWR web context, the request-taking overload receives null.
	 */
	private void loadBeanWithoutId()
	{
		if (WebContextFactory.get() != null)
		{
			loadBeanWithoutId(WebContextFactory.get().getHttpServletRequest());
		}
		else
		{
			loadBeanWithoutId(null);
		}
	}

	protected void loadBeanWithoutId(HttpServletRequest request)
	{
		bean = beanService.create();
	}

	/**
	 * Same dispatch as loadBeanWithoutId, passing the current request or null.
	 */
	final void initBeanAfterLoad()
	{
		if (WebContextFactory.get() != null)
		{
			initBeanAfterLoad(WebContextFactory.get().getHttpServletRequest());
		}
		else
		{
			initBeanAfterLoad(null);
		}
	}

	protected abstract void initBeanAfterLoad(HttpServletRequest request);

	/**
	 * Publishes this bean in contextMap under getModule(). Each parent module's bean is stored
	 * under its name without a namespace; for example "ns/Foo" is stored as "Foo".
	 */
	protected void initBeanContextAfterLoad()
	{
		if (bean != null)
		{
			contextMap.put(getModule(), bean);
		}

		for (String parentModule : parentContexts)
		{
			saveBeanToContext(getModuleWithoutNamespace(parentModule));
		}
	}

	protected void saveBeanToContext(String module)
	{
		Object parentBean = loadBeanByModule(module);

		if (parentBean != null)
		{
			contextMap.put(module, parentBean);
		}
	}

	/**
	 * Uses the getBeanIdFromRequest(module) overload, which returns an Integer. With an id and a
	 * BaseBeanService the bean is fetched; otherwise a new one is created. Without a service it
	 * returns null and nothing is stored.
	 */
	protected Object loadBeanByModule(String module)
	{
		BaseService<?> service = locateBaseService(module);

		if (service != null)
		{
			Integer beanId = getBeanIdFromRequest(module);
			if (beanId != null && service instanceof BaseBeanService<?,?>)
			{
				return ((BaseBeanService<?,Integer>)service).get(beanId);
			}
			else
			{
				return service.create();
			}
		}
		return null;
	}

	/**
	 * Fires callbacks for each prefix of the path, with indexes turned into [], and then the
	 * default key. Example: "items[2].price" runs "items[]", then "items[].price", then "$". The
	 * result is true if any callback returned true, which means the whole bean is resent.
	 */
	@SuppressWarnings("unchecked")
	protected boolean processPropertyCallbacks(String property)
	{
		boolean result = false;

		StringBuilder nestedProperty = new StringBuilder();

		if (log.isDebugEnabled()) log.debug("processPropertyCallback: property=" + property);

		for (String fragment : property.split("[.]"))
		{
			if (nestedProperty.length() > 0)
			{
				nestedProperty.append('.');
			}

			int bracketIdx = fragment.indexOf('[');
			if (bracketIdx != -1)
			{
				nestedProperty.append(fragment.substring(0, bracketIdx));
				nestedProperty.append("[]");
			}
			else
			{
				nestedProperty.append(fragment);
			}

			if (log.isDebugEnabled())
				log.debug("processPropertyCallback: nestedProperty=" + nestedProperty);

			// The callback is called before the earlier result is checked, so every prefix runs
			// even after a true.
			result = doProcessPropertyCallback(nestedProperty.toString(), result);
		}

		result = doProcessPropertyCallback(DEFAULT_CALLBACK_KEY, result);

		return result;
	}

	/**
	 * BeanCallback and BeanAction entries both count; a BeanAction gets null params. Other
	 * component types leave the result unchanged.
	 */
	private boolean doProcessPropertyCallback(String property, boolean result)
	{
		Component callback = callbacks.get(property);

		if (log.isDebugEnabled())
		{
			if (callback != null)
			{
				log.debug("doProcessPropertyCallback: property=" + property + ", callback=" + callback.getClass().getName());
			}
		}

		if (callback instanceof BeanCallback)
		{
			return ((BeanCallback<B>)callback).process(this, bean, messages) || result;
		}
		else if (callback instanceof BeanAction<?>)
		{
			return (((BeanAction<B>)callback).process(this, bean, null, messages)) || result;
		}

		return result;
	}

	/**
	 * Same prefix normalization as processPropertyCallbacks, but only BeanValidatorCallback
	 * entries run. Their messages go into the context messages before the change is applied.
	 */
	@SuppressWarnings("unchecked")
	protected void processValidationCallbacks(String property)
	{
		StringBuilder nestedProperty = new StringBuilder(property.length());

		for (String fragment : property.split("[.]"))
		{
			if (nestedProperty.length() > 0)
			{
				nestedProperty.append('.');
			}

			int bracketIdx = fragment.indexOf('[');
			if (bracketIdx != -1)
			{
				nestedProperty.append(fragment.substring(0, bracketIdx));
				nestedProperty.append("[]");
			}
			else
			{
				nestedProperty.append(fragment);
			}

			doProcessValidationCallbacks(nestedProperty.toString());
		}
		doProcessValidationCallbacks(DEFAULT_CALLBACK_KEY);
	}

	private void doProcessValidationCallbacks(String nestedProperty)
	{
		Component callback = callbacks.get(nestedProperty);
		if (callback instanceof BeanValidatorCallback)
		{
			messages.add(((BeanValidatorCallback<B>)callback).validate(this, bean));
		}
	}

	/**
	 * When the request has a _tab parameter, queues a script in the current DWR session that
	 * activates that tab if it exists. escapeEcmaScript keeps the value inside the quoted literal.
	 */
	@Override
	protected void doInit()
	{
		String tabName = RequestUtils.getStringParam(requestParameters, "_tab");
		if (tabName != null)
		{
			String jsTabName = StringEscapeUtils.escapeEcmaScript(tabName);
			String script = String.format(
				"if ($View('tab:%s')) $View('tab:%s').activate();",
				jsTabName,
				jsTabName);

			DwrUtil.withCurrentSession(new MVCPageUtil.AddScriptTask(script));
		}
	}

	/**
	 * Pushes the current value to the client's mvc.setProperty function in the current session.
	 */
	protected void showBeanProperty(String property)
	{
		Object value = Binder.get(bean, property);

		DwrUtil.withCurrentSession(new MVCPageUtil.AddCallTask("mvc.setProperty", new Object[]{property, value}));
	}

	protected List<String> checkFieldRights()
	{
		return Collections.emptyList();
	}

	//implementace dirty flagu

	public void updateDirty()
	{
		// Marks the bean itself, when it is an EditableBean, as well as the context flag.
		if (bean instanceof EditableBean)
		{
			((EditableBean)bean).touch();
		}
		dirty = true;
	}

	public void resetDirty()
	{
		// Clears the bean mark and the context flag together so both stay in step.
		if (bean instanceof EditableBean)
		{
			((EditableBean)bean).untouch();
		}
		dirty = false;
	}

	/**
	 * Replaces the whole map. Called before initAutowiredComponents, the annotated callbacks are
	 * merged into it; called later, they are dropped.
	 */
	public void setCallbacks(Map<String, Component> cb)
	{
		this.callbacks = cb;

		if (log.isDebugEnabled() && callbacks != null)
		{
			log.debug("callbacks for " + getModule() + ", cb=" + cb.getClass().getName());

			for (Map.Entry<String,Component> entry : callbacks.entrySet())
			{
				if (entry.getValue() != null)
				{
					log.debug("callback: " + entry.getKey() + " => " + entry.getValue().getClass().getName());
				}
				else
				{
					log.debug("callback: " + entry.getKey() + " => null");
				}
			}
		}
	}

	public void setBeanValidator(BeanValidator beanValidator)
	{
		this.beanValidator = beanValidator;
	}

	/**
	 * Derived from the class name: "FooBeanContext" gives "Foo". A class name without the suffix
	 * throws IllegalStateException, so every concrete context class name must end in BeanContext.
	 */
	public String getModule()
	{
		String classname = this.getClass().getSimpleName();
		if (classname.endsWith("BeanContext"))
		{
			return classname.substring(0, classname.indexOf("BeanContext"));
		}
		else
		{
			throw new IllegalStateException("Unsupported bean context class name!");
		}
	}

	/**
	 * The same parameter name that getBeanIdFromRequest reads.
	 */
	public final String getBeanIdParam()
	{
		return getBeanModule()+"Id";
	}

	public List<String> getParentContexts()
	{
		return parentContexts;
	}

	public void setParentContexts(List<String> parentContexts)
	{
		this.parentContexts = parentContexts;
	}

	public List<String> getChildContexts()
	{
		return childContexts;
	}

	public void setChildContexts(List<String> childContexts)
	{
		this.childContexts = childContexts;
	}

	/**
	 * The cached bean class for this context class, the same one isCallbackMapped compares
	 * against.
	 */
	public Class<?> getBeanType()
	{
		return ContextBeanUtils.getCachedBeanClass(getClass());
	}

	public FormInfo getFormInfo()
	{
		return formInfo;
	}

	/**
	 * Reads the bean that initBeanContextAfterLoad stored for a module, ignoring any namespace,
	 * and casts its id to the caller's type. It returns null when there is no bean or it is not a
	 * BeanWithId.
	 */
	protected <K extends Comparable<K> & Serializable> K getContextBeanId(String module)
	{
		Object contextBean = contextMap.get(getModuleWithoutNamespace(module));

		if (contextBean instanceof BeanWithId)
		{
			@SuppressWarnings("unchecked")
			K id = (K)((BeanWithId)contextBean).getId();
			return id;
		}
		return null;
	}

	protected String getContextBeanIdParam(String module)
	{
		return getModuleWithoutNamespace(module) + "Id";
	}

	/**
	 * Keeps the text after the last slash; a module without a slash is returned whole because
	 * lastIndexOf gives -1.
	 */
	protected String getModuleWithoutNamespace(String module)
	{
		return module.substring(module.lastIndexOf('/') + 1);
	}

	/**
	 * Parameter name for this context's own module; "Foo" gives "FooId".
	 */
	protected String getContextBeanIdParam()
	{
		return getContextBeanIdParam(getModule());
	}
}
