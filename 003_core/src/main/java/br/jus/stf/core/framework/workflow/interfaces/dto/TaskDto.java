/*
 * Carries a workflow task to the user interface. The id and the context are fixed by the
 * constructor, and every other field is set through its setter. The draft and cancellation holders
 * have package-private constructors, so code outside the package creates them through the static
 * factories. Those holders have no setters, so their values stay as they were built.
 */
package br.jus.stf.core.framework.workflow.interfaces.dto;

import java.util.Date;

/**
 * Dados de uma tarefa do workflow para a interface do usuário.
 */
public class TaskDto {

	private String id;
	private String context;
	private String command;
	/**
	 * The assignee, like the other reference fields here, stays null until its setter is called.
	 */
	private String assignee;
	private Date startDate;
	private Date dueDate;
	/**
	 * The three flags below start as false until they are set.
	 */
	private boolean completed;
	private boolean priority;
	private String processBusinessKey;
	private String informationId;
	private String searchableId;
	private String notes;
	private boolean cancelable;
	private String title;
	/**
	 * Null when the task has no draft; set only through setDraft.
	 */
	private DraftDto draft;
	/**
	 * Null while the task is not cancelled.
	 */
	private CancellationDto cancellation;

	/**
	 * @param id o id da tarefa
	 * @param context a nomenclatura do contexto
	 */
	public TaskDto(String id, String context) {
		// id and context have no setters, so they cannot change after construction.
		this.id = id;
		this.context = context;
	}

	/**
	 * The only way to build a DraftDto outside this package, because its constructor is
	 * package-private.
	 */
	public static DraftDto createDraft(boolean valid, String modifiedBy, Date modifiedDate) {
		return new DraftDto(valid, modifiedBy, modifiedDate);
	}

	/**
	 * The only way to build a CancellationDto outside this package, because its constructor is
	 * package-private.
	 */
	public static CancellationDto createCancellation(String reason, String canceledBy, Date canceledDate) {
		return new CancellationDto(reason, canceledBy, canceledDate);
	}

	public String getId() {
		return id;
	}

	public String getContext() {
		return context;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isPriority() {
		return priority;
	}

	public void setPriority(boolean priority) {
		this.priority = priority;
	}

	public String getProcessBusinessKey() {
		return processBusinessKey;
	}

	public void setProcessBusinessKey(String processBusinessKey) {
		this.processBusinessKey = processBusinessKey;
	}

	public String getInformationId() {
		return informationId;
	}

	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	public String getSearchableId() {
		return searchableId;
	}

	public void setSearchableId(String searchableId) {
		this.searchableId = searchableId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DraftDto getDraft() {
		return draft;
	}

	public void setDraft(DraftDto draft) {
		this.draft = draft;
	}

	public CancellationDto getCancellation() {
		return cancellation;
	}

	public void setCancellation(CancellationDto cancellation) {
		this.cancellation = cancellation;
	}

	/**
	 * O rascunho da tarefa: se é válido, quem e quando o alterou.
	 */
	public static class DraftDto {

		/**
		 * Not final, but there are no setters, so the values stay as the factory passed them.
		 */
		private boolean valid;
		private String modifiedBy;
		/**
		 * The Date is kept as given, so the getter returns the same object the caller passed in.
		 */
		private Date modifiedDate;

		DraftDto(boolean valid, String modifiedBy, Date modifiedDate) {
			this.valid = valid;
			this.modifiedBy = modifiedBy;
			this.modifiedDate = modifiedDate;
		}

		public boolean isValid() {
			return valid;
		}

		public String getModifiedBy() {
			return modifiedBy;
		}

		public Date getModifiedDate() {
			return modifiedDate;
		}

	}

	/**
	 * O cancelamento da tarefa: o motivo, quem e quando a cancelou.
	 */
	public static class CancellationDto {

		private String reason;
		private String canceledBy;
		/**
		 * The Date is kept as given, so the getter returns the same object the caller passed in.
		 */
		private Date canceledDate;

		CancellationDto(String reason, String canceledBy, Date canceledDate) {
			this.reason = reason;
			this.canceledBy = canceledBy;
			this.canceledDate = canceledDate;
		}

		public String getReason() {
			return reason;
		}

		public String getCanceledBy() {
			return canceledBy;
		}

		public Date getCanceledDate() {
			return canceledDate;
		}

	}

}
