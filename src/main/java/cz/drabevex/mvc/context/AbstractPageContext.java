/*
 * Holds the server-side state of one page and the parts that act on it. Spring builds the context
 * and injects the application context and the optional bean service, then afterPropertiesSet
 * collects, orders and registers the components on the context's own EventBus. Each page open goes
 * through create, which resets the parameters, messages and context map before the subclass's
 * doInit runs. Beans are reached by module name: a module maps to a service bean, and ids come
 * from request parameters parsed to Integer. Errors and messages are localized for the page only
 * within a DWR call.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.context.core.FormInfo;
import cz.drabevex.mvc.context.core.GridInfo;
import cz.drabevex.mvc.dwr.util.DwrUtil;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.messages.ErrorMessage;
import cz.drabevex.mvc.messages.Message;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.SuccessMessage;
import cz.drabevex.mvc.services.BaseBeanService;
import cz.drabevex.mvc.services.BaseService;
import cz.drabevex.mvc.servlet.RequestUtils;
import cz.drabevex.mvc.spring.util.ContextBeanUtils;
import cz.drabevex.mvc.util.JavaBeansUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.OrderComparator;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.WebApplicationContext;

import com.google.common.eventbus.EventBus;

/**
 * Base of the page contexts: the state of one page (request parameters, context map, messages), its
 * components (actions and event subscribers) and the services it reaches by module name.
 */
public abstract class AbstractPageContext<B, BS> implements PageMetadata, InitializingBean
{
	/**
	 * Named after the runtime subclass, so log lines show which page context wrote them.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	protected Messages messages = Messages.getInstance();

	protected final EventBus events = new EventBus(getClass().getSimpleName());

	/**
	 * Filled by subclasses, then sorted by OrderComparator: Ordered components go by their order
	 * value, and the rest go last.
	 */
	protected final List<Component> components = new ArrayList<Component>();

	/**
	 * Maps an action name to its action; a second action with the same name replaces the first.
	 */
	protected final Map<String,Action> actions = new HashMap<String,Action>();

	/**
	 * As a synchronized map, single get and put calls are atomic, but iterating over it needs a
	 * lock on the map itself.
	 */
	protected final Map<String,Object> contextMap = Collections.synchronizedMap(new HashMap<String,Object>());

	/**
	 * Empty and immutable until doCreate replaces it with a copy of the request's parameters.
	 */
	protected Map<String,String[]> requestParameters = Collections.emptyMap();

	@Autowired
	protected WebApplicationContext wac;

	/**
	 * Not required: it stays null when the application context has no matching bean.
	 */
	@Autowired(required=false)
	protected BS beanService;

	/**
	 * Read from mvc.synchronization.timeout, or 10000 when that property is absent.
	 */
	@Value("${mvc.synchronization.timeout:10000}")
	protected long synchronizationTimeout;

	private final Lock actionLock = new ReentrantLock();

	private String pageName;

	/**
	 * Called when the page opens.
	 */
	public void create(HttpServletRequest request, String page)
	{
		// An override of doCreate that skips super leaves the previous page's parameters and page
		// name in place.
		doCreate(request, page);
		doInit();
	}

	protected void doCreate(HttpServletRequest request, String page)
	{
		// A new map, so the context keeps its own map after the request; the String[] values are
		// the same arrays.
		requestParameters = new HashMap<String,String[]>(request.getParameterMap());
		pageName = page;
		// Both are cleared so that a context opened again starts without the last page's messages
		// and entries.
		messages.clear();
		contextMap.clear();

		// A layout parameter is stored only when present; without one the key stays absent rather
		// than null.
		String layout = request.getParameter("layout");
		if (layout != null)
		{
			contextMap.put("layout", layout);
		}
	}

	/**
	 * Runs after doCreate, when the page's context is ready.
	 */
	protected void doInit()
	{
	}

	public void afterPropertiesSet()
	{
		// Components are collected first, then sorted, then registered; a component added after
		// this point gets no events.
		initAutowiredComponents();
		addAutowiredComponents();

		OrderComparator.sort(components);

		for (Component component : components)
		{
			events.register(component);
		}
	}

	protected void initAutowiredComponents()
	{
	}

	/**
	 * Subclasses add the components injected into them to {@link #components}.
	 */
	protected void addAutowiredComponents()
	{
	}

	/**
	 * Null counts as no components; only Action instances are indexed, and the others are passed
	 * over.
	 */
	protected void initTagsAndActions(Collection<Component> comps)
	{
		if (comps == null) return;

		for (Component component : comps)
		{
			if (component instanceof Action)
			{
				Action action = (Action)component;
				actions.put(action.actionName(), action);
			}
		}
	}

	/**
	 * Logs the error; the returned exception carries the localized text for DWR to report to the page.
	 */
	protected RuntimeException dispatchError(Exception e)
	{
		log.error(getClass().getSimpleName() + ": " + e.getMessage(), e);

		// A null exception message falls back to the class name, so a bare NullPointerException
		// gives the key "java.lang.NullPointerException".
		Message message = new ErrorMessage(e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		// Outside a DWR call the raw key itself becomes the exception text.
		String text = DwrUtil.inDwrCall() ? DwrUtil.getMessageLocalizer().localize(message) : message.getKey();

		// The caller throws what is returned, and the original exception stays as its cause.
		return new RuntimeException(text, e);
	}

	/**
	 * Service names, the bean module and the "<module>Id" request parameter are all derived from
	 * this name.
	 */
	public abstract String getModule();

	public String getBeanModule()
	{
		return JavaBeansUtil.getFirstLowercaseName(getModule());
	}

	@SuppressWarnings("deprecation")
	protected <T> T createBeanInstance(Class<T> clazz) throws InstantiationException, IllegalAccessException
	{
		// Needs an accessible no-argument constructor; otherwise InstantiationException or
		// IllegalAccessException reaches the caller.
		return clazz.newInstance();
	}

	/**
	 * The bean loaded by id from the service of its class's module.
	 */
	protected <T> T createBeanInstance(Class<T> clazz, String id) throws InstantiationException, IllegalAccessException
	{
		// The class's simple name serves as the module, so class Person gives module "Person".
		return createBeanInstance(clazz, clazz.getSimpleName(), id);
	}

	/**
	 * The bean loaded by id from the module's service; without a BaseBeanService a new instance with that id.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T createBeanInstance(Class<T> clazz, String module, String id) throws InstantiationException, IllegalAccessException
	{
		// Null when the application context has no service bean for the module.
		BaseService<?> service = locateBaseService(module);

		// A null service fails this test, so a missing service falls through to building a new
		// instance.
		if (service instanceof BaseBeanService<?,?>)
		{
			// The id is parsed to Integer; a blank id becomes null and is passed to get as null.
			return (T)((BaseBeanService<?,Integer>)service).get(resolveIntegerId(id));
		}

		T instance = createBeanInstance(clazz);
		// The id is set as the original string, unparsed.
		Binder.set(instance, "id", id);
		return instance;
	}

	protected BaseService<?> locateBaseService(String module)
	{
		String serviceName = toServiceName(module);

		// Checked first so that a missing service gives null instead of an exception from getBean;
		// a bean of another type still makes getBean throw.
		if (wac.containsBean(serviceName))
		{
			return wac.getBean(serviceName, BaseService.class);
		}
		return null;
	}

	protected String toServiceName(String module)
	{
		return JavaBeansUtil.getFirstLowercaseName(module) + "Service";
	}

	/**
	 * The id of the module's bean from the request parameter "<module>Id", e.g. "PersonId".
	 */
	protected Integer getBeanIdFromRequest(String module)
	{
		String beanIdParam = RequestUtils.getStringParam(requestParameters, module + "Id");

		// A missing parameter and the literal text "null" both mean no id.
		if (beanIdParam == null || "null".equals(beanIdParam)) return null;

		return resolveIntegerId(beanIdParam);
	}

	protected Integer resolveIntegerId(String id)
	{
		if (StringUtils.isBlank(id)) return null;

		// Surrounding spaces are trimmed, so " 12 " gives 12; text such as "12a", or a value above
		// Integer.MAX_VALUE, throws NumberFormatException.
		return Integer.valueOf(id.trim());
	}

	/**
	 * One lock per context: its actions run one at a time.
	 */
	protected Lock getActionLock(String actionName)
	{
		// actionName does not pick the lock; a subclass may override this method to give actions
		// separate locks.
		return actionLock;
	}

	protected List<Message> preprocessMessages()
	{
		return messages.format(DwrUtil.getMessageLocalizer());
	}

	/**
	 * Sends the messages to the page at once (within a DWR call); shown messages are dropped.
	 */
	protected void showMessages()
	{
		if (DwrUtil.inDwrCall())
		{
			// Cleared after sending so the same messages are not sent twice; outside DWR they stay
			// queued.
			PageUtil.showMessages(preprocessMessages());
			messages.clear();
		}
	}

	protected String getLoggedUserName()
	{
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		// With no authentication in the security context the result is null.
		return authentication != null ? authentication.getName() : null;
	}

	public void addDeleteSuccessMessage()
	{
		messages.add(new SuccessMessage("message.bean.deleted"));
	}

	public Map<String,String[]> getRequestParameters()
	{
		return requestParameters;
	}

	public Map<String,Object> getContextMap()
	{
		return contextMap;
	}

	public String getModelName()
	{
		return getBeanModule();
	}

	public String getPageName()
	{
		return pageName;
	}

	public Class<?> getBeanType()
	{
		return ContextBeanUtils.getCachedBeanClass(getClass());
	}

	/**
	 * A page without a form has none.
	 */
	public FormInfo getFormInfo()
	{
		return null;
	}

	public GridInfo getGridInfo()
	{
		// The shared EMPTY instance: changing its properties changes them for every page that
		// returns it.
		return GridInfo.EMPTY;
	}
}
