/*
 * Editing context for Integer-keyed beans that also guards against the same record being edited in
 * two places. Navigation loads the neighbouring bean that shares masterId and has poradi one
 * higher or lower. chooseRenderMode picks write mode (render 1) or read mode (render 0). The
 * concurrency check then scans all DWR script sessions: a match switches this context to read mode
 * with a warning, and otherwise this session records its bean ids, user name and HTTP session id
 * as script session attributes. After a save, open pages of parent and child modules showing the
 * related bean get a simultaneous-modification warning.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.dwr.util.DwrUtil;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.messages.ConcurrentBeanAccessWarning;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.SimultaneousModificationWarning;
import cz.drabevex.mvc.messages.SuccessMessage;
import cz.drabevex.mvc.services.BeanService;
import cz.drabevex.mvc.util.NumberUtils;
import cz.drabevex.mvc.util.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.Container;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.ServerContextFactory;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.extend.ScriptSessionManager;

/**
 * Kontext, ktery nacita bean a kontroluje soubezny pristup z vice zalozek.
 * 
 * @param <B> typ Bean
 * @param <BE> Example Bean
 */

public class BeanContext<B extends Bean, BE extends ExampleBean> extends AbstractBeanContext<B, BeanService<B, BE>, Integer>
{
  /**
   * Looks for the bean with the same masterId and a poradi one higher; for example, poradi 3
   * searches for 4. With no match or several matches, doLoadBean is not called and the current
   * bean stays.
   */
  @Override
  protected void doLoadNextBean(EntryBean entryBean)
  {
    BE example = beanService.createExample();
    example.createRequiredCriteria("masterId", entryBean.getMasterId());
    example.createRequiredCriteria("poradi", entryBean.getPoradi() + 1);
    List<B> beans = beanService.list(example);
    if (beans.size() == 1)
    {
      doLoadBean(beans.get(0).getId());
    }
  }
  
  /**
   * Mirror of doLoadNextBean with poradi one lower; at poradi 1 it searches for 0.
   */
  @Override
  protected void doLoadPrevBean(EntryBean entryBean)
  {
    BE example = beanService.createExample();
    example.createRequiredCriteria("masterId", entryBean.getMasterId());
    example.createRequiredCriteria("poradi", entryBean.getPoradi() - 1);
    List<B> beans = beanService.list(example);
    if (beans.size() == 1)
    {
      doLoadBean(beans.get(0).getId());
    }
  }
  
  @Override
  protected void chooseRenderMode()
  {
    // Write mode is set first so that checkBeanConcurrentAccess, which acts only in mode 1, can
    // still lower it to 0.
    if (hasWritePermission())
    {
      render = 1;
    }
    else
    {
      render = 0;
    }
    checkBeanConcurrentAccess();
  }
  
  @Override
  protected void onChangeRenderMode(int oldRender)
  {
    // Each mode change reruns the check, which only acts when the new mode is 1.
    checkBeanConcurrentAccess();
  }

  @Override
  protected void validateBeanOnLoad(Messages msgs)
  {
  }
  
  @Override
  protected void validateBean(Messages msgs)
  {
  }
  
  @Override
  protected void initBeanAfterLoad(HttpServletRequest request)
  {
  }

  private void checkBeanConcurrentAccess()
  {
    // The scan runs only for a non-empty bean in write mode. Setting concurrentAccess to true
    // skips it and leaves the context writable.
    if (bean.notEmpty() && render == 1)
    {
      if (!hasConcurrentAccess())
      {
        doCheckBeanConcurrentAccess();
      }
    }
  }
  
  /**
   * Prepne do rezimu cteni, pokud je bean (nebo nadrazeny/podrizeny bean) otevren v jine session.
   */
  private void doCheckBeanConcurrentAccess()
  {
    // The patterns match any page URL containing <module>.form for a parent or child module,
    // ignoring case; for example, parents order and invoice give .*(order|invoice)[.]form.*. With
    // no parents the pattern matches any .form page, but checkBeanModulesAccess then has no module
    // to test and returns false.
    final Pattern parentFormsExpr = Pattern.compile(".*(" + TextUtils.join("|", parentContexts) + ")[.]form.*", Pattern.CASE_INSENSITIVE);
    final Pattern childFormsExpr = Pattern.compile(".*(" + TextUtils.join("|", childContexts) + ")[.]form.*", Pattern.CASE_INSENSITIVE);
    final WebContext webContext = WebContextFactory.get();
    final Container container = ServerContextFactory.get().getContainer();
    final ScriptSessionManager manager = container.getBean(ScriptSessionManager.class);
    final ScriptSession ss = webContext.getScriptSession();
    final String ssId = ss.getId();
    final String sId = webContext.getSession().getId();
    final Integer beanId = bean.getId();
    // Scans every live script session except this one. The first conflict ends the scan, because
    // checkBeanAccess has already set render to 0 and added the warning.
    for (ScriptSession ps : manager.getAllScriptSessions())
    {
      if (ps == null || ps.isInvalidated() || ps.getId().equals(ssId))
      {
        continue;
      }
      String sessionId = (String) ps.getAttribute(SESSION_ID_ATTR);
      // Only another HTTP session, or a script session that never recorded one, can conflict.
      // Other script sessions under this same HTTP session are skipped.
      boolean differentSession = sessionId == null || !sId.equals(sessionId);
      if (differentSession)
      {
        // A parent page stores the parent's id under the parent's module, a child page this bean's
        // id under this module (saveUserAccessAttrs), as signalModificationWarning reads them.
        if ((ps.getPage().contains(webContext.getCurrentPage()) && checkBeanAccess(ps, getContextBeanIdParam(), beanId)) ||
            checkBeanModulesAccess(ps, parentFormsExpr, parentContexts) ||
            (!childContexts.isEmpty() && childFormsExpr.matcher(ps.getPage()).matches() && checkBeanAccess(ps, getContextBeanIdParam(), beanId)))
        {
          break;
        }
      }
    }
    // Only a context still writable after the scan records its bean, so a read-only page never
    // blocks others.
    if (render == 1)
    {
      saveUserAccessAttrs(ss, sId, beanId);
    }
  }
  
  /**
   * Writes the attributes that other sessions' scans read: this bean's id under this module's id
   * parameter, each parent's current id under that parent's parameter, the user name shown in
   * warnings, and the HTTP session id used for the same-session test.
   */
  private void saveUserAccessAttrs(ScriptSession ss, String sId, Integer beanId)
  {
    ss.setAttribute(getContextBeanIdParam(), beanId);
    for (String parentModule : parentContexts)
    {
      Integer parentId = getContextBeanId(parentModule); 
      ss.setAttribute(getContextBeanIdParam(parentModule), parentId);
    }
    ss.setAttribute(USER_NAME_ATTR, getLoggedUserName());
    ss.setAttribute(SESSION_ID_ATTR, sId);
  }

  /**
   * On a page matching pagePattern, compares the other session's stored id for each listed module
   * with this context's id for that module; the first match returns true.
   */
  private boolean checkBeanModulesAccess(ScriptSession ps, Pattern pagePattern, Collection<String> modules)
  {
    if (pagePattern.matcher(ps.getPage()).matches())
    {
      for (String module : modules)
      {
        Integer parentId = getContextBeanId(module);
        if (checkBeanAccess(ps, getContextBeanIdParam(module), parentId))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * A conflict needs the other session's id stored under idParam to be non-zero and equal to
   * beanId. It switches this context to read-only and warns with the other user's name.
   */
  private boolean checkBeanAccess(ScriptSession ps, String idParam, Integer beanId)
  {
    Integer id = (Integer) ps.getAttribute(idParam);
    if (NumberUtils.isNotZero(id) && NumberUtils.isSame(id, beanId))
    {
      render = 0;
      this.messages.add(new ConcurrentBeanAccessWarning((String) ps.getAttribute(USER_NAME_ATTR)));
      return true;
    }
    return false;
  }

  /**
   * Subclasses override this to deny editing. Returning false makes chooseRenderMode pick read
   * mode, so the concurrency scan does nothing.
   */
  protected boolean hasWritePermission()
  {
    return true;
  }
  
  
  @Override
  public void invokeSaveMethod()
  {
    // Warnings go out only after save returns; if save throws, neither resetDirty nor the warnings
    // run.
    beanService.save(bean);
    resetDirty();
    signalModificationWarning();
  }

  @Override
  protected Integer resolveId(String id)
  {
    return resolveIntegerId(id);
  }
  
  protected void signalModificationWarning()
  {
    // In read mode nothing is sent. For each parent module the task runs on pages named
    // <module>.form with that parent's id; for each child module it runs with this bean's id and
    // this module.
    if (render == 1)
    {
      for (String parentModule : parentContexts)
      {
        Integer parentId = getContextBeanId(parentModule);
        DwrUtil.withPage(parentModule + ".form", new SignalSimultaneousModificationWarningTask(parentId, parentModule));
      }
      for (String childModule : childContexts)
      {
        DwrUtil.withPage(childModule + ".form", new SignalSimultaneousModificationWarningTask(bean.getId(), getModule()));
      }
    }
  }
  
  /**
   * Runs for each target page and warns only when that script session is valid and holds a
   * non-zero id under module plus Id equal to beanId, so pages showing other records stay silent.
   */
  private static class SignalSimultaneousModificationWarningTask implements Runnable
  {
    Integer beanId;
    String module;
    
    SignalSimultaneousModificationWarningTask(Integer id, String m)
    {
      beanId = id;
      module = m;
    }
    
    public void run()
    {
      WebContext webContext = WebContextFactory.get();
      // With no current web context the task does nothing.
      if (webContext != null)
      {
        ScriptSession ps = webContext.getScriptSession();
        Integer id = (Integer) ps.getAttribute(module + "Id");
        if (!ps.isInvalidated() &&
            NumberUtils.isNotZero(id) &&
            NumberUtils.isSame(id, beanId))
        {
          PageUtil.showMessages(Messages.getInstance().add(new SimultaneousModificationWarning()).format(DwrUtil.getMessageLocalizer()));
        }
      }
    }
  }

  @Override
  public void invokeDeleteMethod()
  {
    // Unlike save, deletion sends no warnings to parent or child pages.
    beanService.delete(bean);
    resetDirty();
  }
  
  @Override
  public void addDeleteSuccessMessage()
  {
    messages.add(new SuccessMessage("message.bean.deleted"));
  }

  /**
   * When true, checkBeanConcurrentAccess skips the session scan; the default is false.
   */
  private boolean concurrentAccess = false;

  public boolean hasConcurrentAccess()
  {
    return concurrentAccess;
  }

  public void setConcurrentAccess(boolean hasConcurrentAccess)
  {
    this.concurrentAccess = hasConcurrentAccess;
  }

  /**
   * Script session attribute keys written by saveUserAccessAttrs and read by the scan and by
   * checkBeanAccess.
   */
  private static final String SESSION_ID_ATTR = "sessionId";
  private static final String USER_NAME_ATTR = "userName";
}
