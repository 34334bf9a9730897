/*
 * The serializable reply of an action to the page. It comes in one of two shapes: a data result
 * carries data, with a null render and bean, and a render result carries a render code and a bean,
 * with null data. Messages and upload info are stored as given.
 */
package cz.drabevex.mvc.context.core;

import cz.drabevex.mvc.messages.Message;
import cz.drabevex.mvc.upload.UploadInfo;

import java.io.Serializable;
import java.util.List;

public class ActionResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null for results built from data or upload info; the int constructors always set it.
	 */
	private final Integer render;
	private final Object data;
	private final Object bean;
	private final boolean dirty;
	private final List<Message> messages;
	private final UploadInfo uploadInfo;

	public ActionResult(Object data, boolean dirty, List<Message> messages)
	{
		this(null, data, null, dirty, messages, null);
	}

	public ActionResult(UploadInfo uploadInfo, List<Message> messages)
	{
		this(null, null, null, false, messages, uploadInfo);
	}

	public ActionResult(int render, Object bean, boolean dirty, List<Message> messages)
	{
		this(render, null, bean, dirty, messages, null);
	}

	public ActionResult(int render, Object bean, boolean dirty, List<Message> messages, UploadInfo uploadInfo)
	{
		this(render, null, bean, dirty, messages, uploadInfo);
	}

	private ActionResult(Integer render, Object data, Object bean, boolean dirty, List<Message> messages, UploadInfo uploadInfo)
	{
		this.render = render;
		this.data = data;
		this.bean = bean;
		this.dirty = dirty;
		this.messages = messages;
		this.uploadInfo = uploadInfo;
	}

	public Integer getRender()
	{
		return render;
	}

	public Object getData()
	{
		return data;
	}

	public Object getBean()
	{
		return bean;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public List<Message> getMessages()
	{
		return messages;
	}

	public UploadInfo getUploadInfo()
	{
		return uploadInfo;
	}

	/**
	 * True only for render results with a non-null bean; data and upload results always give
	 * false.
	 */
	public Boolean getReload()
	{
		return bean != null;
	}
}
