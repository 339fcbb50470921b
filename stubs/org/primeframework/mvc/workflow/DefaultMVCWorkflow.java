/*
 * Stand-in for Prime MVC's default MVC workflow (Prime MVC is not served by any registry here), written for this project
 * from its callers. It runs the action for the path and renders its result with FreeMarker.
 */
package org.primeframework.mvc.workflow;

import com.google.inject.Inject;
import com.google.inject.Injector;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.action.result.annotation.Redirect;
import org.primeframework.mvc.action.result.annotation.Status;
import org.primeframework.mvc.control.form.annotation.FormPrepareMethod;
import org.primeframework.mvc.http.HTTPRequest;
import org.primeframework.mvc.http.HTTPResponse;
import org.primeframework.mvc.message.MessageStore;

/**
 * Finds the {@link Action} class for the path, binds the request parameters onto its public fields, calls its
 * <code>get()</code> or <code>post()</code> and turns the result code into a redirect, a status or the FreeMarker view
 * <code>templates/{path}.ftlh</code>. A path with a view and no action renders the view; any other continues the chain.
 */
public class DefaultMVCWorkflow implements MVCWorkflow {
  /**
   * Action classes by path: <code>com.example.action.FooBarAction</code> serves <code>/foo-bar</code>.
   */
  private static final Map<String, Class<?>> actions = findActions();

  private static final Configuration freemarker = new Configuration(Configuration.VERSION_2_3_34);

  private final Injector injector;

  private final MessageStore messageStore;

  private final HTTPRequest request;

  private final HTTPResponse response;

  static {
    freemarker.setClassForTemplateLoading(DefaultMVCWorkflow.class, "/templates");
    DefaultObjectWrapperBuilder wrapper = new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_34);
    wrapper.setExposeFields(true);
    freemarker.setObjectWrapper(wrapper.build());
  }

  @Inject
  public DefaultMVCWorkflow(Injector injector, MessageStore messageStore, HTTPRequest request, HTTPResponse response) {
    this.injector = injector;
    this.messageStore = messageStore;
    this.request = request;
    this.response = response;
  }

  @Override
  public void perform(WorkflowChain workflowChain) throws IOException {
    String path = request.getPath();
    String view = (path.equals("/") ? "index" : path.substring(1)) + ".ftlh";
    Class<?> actionType = actions.get(path);
    if (actionType == null) {
      if (DefaultMVCWorkflow.class.getResource("/templates/" + view) == null) {
        workflowChain.continueWorkflow();
      } else {
        render(view, new HashMap<>());
      }
      return;
    }

    try {
      Object action = injector.getInstance(actionType);
      request.parameters.forEach((name, value) -> bind(action, name, value));
      String code;
      try {
        code = (String) actionType.getMethod(request.method.toLowerCase()).invoke(action);
      } catch (NoSuchMethodException e) {
        code = "not-allowed";
      }

      for (Class<?> type = actionType; type != Object.class; type = type.getSuperclass()) {
        for (Redirect redirect : type.getDeclaredAnnotationsByType(Redirect.class)) {
          if (redirect.code().equals(code)) {
            response.sendRedirect(expand(redirect.uri(), action));
            return;
          }
        }

        for (Status status : type.getDeclaredAnnotationsByType(Status.class)) {
          if (status.code().equals(code)) {
            response.send(status.status(), "text/plain", code);
            return;
          }
        }
      }

      Map<String, Object> model = new HashMap<>();
      for (Method method : actionType.getMethods()) {
        if (method.isAnnotationPresent(FormPrepareMethod.class)) {
          method.invoke(action);
        }
      }
      for (Field field : actionType.getFields()) {
        model.put(field.getName(), field.get(action));
      }
      render(view, model);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("The action [" + actionType.getName() + "] failed", e);
    }
  }

  private static void bind(Object target, String name, String value) {
    try {
      String[] names = name.split("\\.");
      for (int i = 0; i < names.length - 1 && target != null; i++) {
        target = target.getClass().getField(names[i]).get(target);
      }
      if (target == null) {
        return;
      }

      Field field = target.getClass().getField(names[names.length - 1]);
      Class<?> type = field.getType();
      if (Modifier.isFinal(field.getModifiers())) {
        return;
      }

      if (type == String.class) {
        field.set(target, value);
      } else if (type == boolean.class || type == Boolean.class) {
        field.set(target, Boolean.valueOf(value));
      } else if (type == Integer.class || type == int.class) {
        field.set(target, value.isBlank() && type == Integer.class ? null : Integer.valueOf(value.trim()));
      }
    } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
      // A parameter that names no public field, or whose value does not convert, is left out.
    }
  }

  private static String expand(String uri, Object action) throws ReflectiveOperationException {
    Matcher matcher = Pattern.compile("\\$\\{(\\w+)}").matcher(uri);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(action.getClass().getField(matcher.group(1)).get(action))));
    }
    return matcher.appendTail(result).toString();
  }

  private static Map<String, Class<?>> findActions() {
    Map<String, Class<?>> actions = new HashMap<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      Path root = Path.of(entry);
      if (!Files.exists(root)) {
        continue;
      }

      try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
           Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
        Path base = jar == null ? root : jar.getPath("/");
        files.map(file -> base.relativize(file).toString().replace(File.separatorChar, '/'))
             .filter(file -> file.matches("(.+/)?action/\\w+Action\\.class"))
             .forEach(file -> {
               try {
                 Class<?> type = Class.forName(file.replace(".class", "").replace('/', '.'), false, DefaultMVCWorkflow.class.getClassLoader());
                 if (type.isAnnotationPresent(Action.class)) {
                   String name = type.getSimpleName().replaceAll("Action$", "");
                   actions.put("/" + name.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(), type);
                 }
               } catch (ClassNotFoundException | LinkageError e) {
                 // Not loadable here, so it serves no path.
               }
             });
      } catch (IOException e) {
        throw new IllegalStateException("Unable to read the class path entry [" + entry + "]", e);
      }
    }
    return actions;
  }

  private void render(String view, Map<String, Object> model) throws IOException {
    model.put("messages", messageStore.get());
    StringWriter writer = new StringWriter();
    try {
      freemarker.getTemplate(view).process(model, writer);
    } catch (TemplateException e) {
      throw new IOException("Unable to render [" + view + "]", e);
    }
    response.send(200, "text/html", writer.toString());
  }
}
