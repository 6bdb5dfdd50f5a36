package info.melrelor.redfish.format.code;

import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.EnhancedForLoopTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ForLoopTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.LambdaExpressionTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TryTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.TreeScanner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * The Java files below some folders, parsed with the JDK's own parser, and the classes, methods
 * and constants that they declare, so that their uses of each other can be checked.
 */
public class GeneratedCode {

	/** The files by their path. */
	public final Map<Path, CompilationUnitTree> files = new HashMap<>();

	/** The syntax errors. */
	public final List<String> syntaxErrors = new ArrayList<>();

	/** The declared classes by their names below the package, e.g. "ChassisResource.Actions". */
	private final Map<String, ClassTree> classes = new HashMap<>();

	/** The declared classes by their full names, e.g. "a.b.model.ChassisResource". */
	private final Set<String> fullClassNames = new HashSet<>();

	/**
	 * Parses the Java files below the given folders.
	 */
	public GeneratedCode(Path... folders) throws IOException {
		List<Path> paths = new ArrayList<>();
		for (Path folder : folders) {
			try (Stream<Path> walk = Files.walk(folder)) {
				paths.addAll(walk.filter(path -> path.toString().endsWith(".java")).collect(Collectors.toList()));
			}
		}
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
		JavacTask task = (JavacTask) compiler.getTask(null, fileManager, diagnostics, null, null, fileManager.getJavaFileObjectsFromPaths(paths));
		for (CompilationUnitTree unit : task.parse()) {
			files.put(Path.of(unit.getSourceFile().toUri()), unit);
			for (Tree typeDecl : unit.getTypeDecls()) {
				if (typeDecl instanceof ClassTree) {
					fullClassNames.add(unit.getPackageName() + "." + ((ClassTree) typeDecl).getSimpleName());
					addClass((ClassTree) typeDecl, "");
				}
			}
		}
		for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
			syntaxErrors.add(diagnostic.toString());
		}
	}

	private void addClass(ClassTree classTree, String prefix) {
		String name = prefix + classTree.getSimpleName();
		classes.put(name, classTree);
		for (Tree member : classTree.getMembers()) {
			if (member instanceof ClassTree) {
				addClass((ClassTree) member, name + ".");
			}
		}
	}

	/**
	 * @return the file of the given path
	 */
	public CompilationUnitTree file(Path path) {
		return files.get(path.toAbsolutePath().normalize());
	}

	/**
	 * @return the class of the given name below the package, e.g. "ChassisResource.Actions"
	 */
	public ClassTree declaredClass(String name) {
		return classes.get(name);
	}

	/**
	 * @return the names of the methods that the given class declares, each with its number of
	 *         parameters, e.g. "getChassis/1"
	 */
	public Set<String> methods(String className) {
		Set<String> methods = new HashSet<>();
		ClassTree classTree = classes.get(className);
		if (classTree != null) {
			for (Tree member : classTree.getMembers()) {
				if (member instanceof MethodTree) {
					methods.add(((MethodTree) member).getName() + "/" + ((MethodTree) member).getParameters().size());
				}
			}
		}
		return methods;
	}

	/**
	 * @return the names of the fields and enum constants that the given class declares
	 */
	public Set<String> fields(String className) {
		Set<String> fields = new HashSet<>();
		ClassTree classTree = classes.get(className);
		if (classTree != null) {
			for (Tree member : classTree.getMembers()) {
				if (member instanceof VariableTree) {
					fields.add(((VariableTree) member).getName().toString());
				}
			}
		}
		return fields;
	}

	/**
	 * @return the given class and the declared classes that it extends or implements, directly
	 *         or not; a class that is not declared here ends the chain with null
	 */
	private List<String> hierarchy(String className) {
		List<String> hierarchy = new ArrayList<>();
		List<String> open = new ArrayList<>(List.of(className));
		while (!open.isEmpty()) {
			String name = open.remove(0);
			ClassTree classTree = classes.get(name);
			if (hierarchy.contains(name)) {
				continue;
			}
			hierarchy.add(name);
			if (classTree == null) {
				hierarchy.add(null);
				continue;
			}
			List<Tree> supertypes = new ArrayList<>(classTree.getImplementsClause());
			if (classTree.getExtendsClause() != null) {
				supertypes.add(classTree.getExtendsClause());
			}
			for (Tree supertype : supertypes) {
				open.add(typeName(supertype));
			}
		}
		return hierarchy;
	}

	/**
	 * @return the name of a type without its type arguments, e.g. "ChassisResource.Location"
	 */
	private static String typeName(Tree type) {
		if (type instanceof ParameterizedTypeTree) {
			return typeName(((ParameterizedTypeTree) type).getType());
		}
		if (type instanceof ArrayTypeTree) {
			return typeName(((ArrayTypeTree) type).getType());
		}
		return type.toString();
	}

	/**
	 * Lists what the files below the given folder use from the generated classes that these
	 * classes do not declare: imports of classes of the generated packages, qualified names of
	 * nested classes and constants, and calls of methods on variables, fields and classes of
	 * declared types (by name and number of arguments).
	 *
	 * @param folder the folder of the files that use the classes
	 * @param generatedPackages the packages whose classes are generated
	 * @param outsideClasses the full names of the classes of those packages that are not
	 *            generated
	 * @return the uses that nothing declares, each with its file
	 */
	public List<String> undeclaredUses(Path folder, List<String> generatedPackages, List<String> outsideClasses) {
		List<String> undeclared = new ArrayList<>();
		for (Map.Entry<Path, CompilationUnitTree> file : files.entrySet()) {
			if (!file.getKey().startsWith(folder.toAbsolutePath().normalize())) {
				continue;
			}
			String fileName = file.getKey().getFileName().toString();
			for (ImportTree importTree : file.getValue().getImports()) {
				String imported = importTree.getQualifiedIdentifier().toString();
				String importedPackage = StringUtils.substringBeforeLast(imported, ".");
				if (generatedPackages.contains(importedPackage) && !outsideClasses.contains(imported) && !fullClassNames.contains(imported)) {
					undeclared.add(fileName + ": import " + imported);
				}
			}
			new UseScanner(fileName, undeclared).scan(file.getValue(), null);
		}
		return undeclared;
	}

	/**
	 * Lists the local variables and parameters that are declared while one of the same name is
	 * still in scope, which the compiler refuses.
	 *
	 * @return the names declared again, each with its file
	 */
	public List<String> redeclaredLocals() {
		List<String> redeclared = new ArrayList<>();
		for (Map.Entry<Path, CompilationUnitTree> file : files.entrySet()) {
			new TreeScanner<Void, Deque<Set<String>>>() {

				@Override
				public Void scan(Tree tree, Deque<Set<String>> scopes) {
					boolean scope = tree instanceof MethodTree || tree instanceof BlockTree || tree instanceof CatchTree || tree instanceof TryTree
						|| tree instanceof ForLoopTree || tree instanceof EnhancedForLoopTree || tree instanceof LambdaExpressionTree;
					if (scope) {
						scopes.push(new HashSet<>());
					}
					super.scan(tree, scopes);
					if (scope) {
						scopes.pop();
					}
					return null;
				}

				@Override
				public Void visitClass(ClassTree classTree, Deque<Set<String>> scopes) {
					// The members of a class start without the locals around it
					return super.visitClass(classTree, new ArrayDeque<>());
				}

				@Override
				public Void visitVariable(VariableTree variable, Deque<Set<String>> scopes) {
					String name = variable.getName().toString();
					if (!scopes.isEmpty()) {
						if (scopes.stream().anyMatch(scope -> scope.contains(name))) {
							redeclared.add(file.getKey().getFileName() + ": " + name);
						}
						scopes.peek().add(name);
					}
					return super.visitVariable(variable, scopes);
				}
			}.scan(file.getValue(), new ArrayDeque<>());
		}
		return redeclared;
	}

	/**
	 * Checks the uses in one file.
	 */
	private class UseScanner extends TreePathScanner<Void, Void> {

		private final String fileName;
		private final List<String> undeclared;
		private final Map<String, String> variableTypes = new HashMap<>();
		private final List<String> classNames = new ArrayList<>();

		UseScanner(String fileName, List<String> undeclared) {
			this.fileName = fileName;
			this.undeclared = undeclared;
		}

		@Override
		public Void visitClass(ClassTree classTree, Void unused) {
			classNames.add(classNames.isEmpty() ? classTree.getSimpleName().toString()
				: classNames.get(classNames.size() - 1) + "." + classTree.getSimpleName());
			super.visitClass(classTree, unused);
			classNames.remove(classNames.size() - 1);
			return null;
		}

		@Override
		public Void visitVariable(VariableTree variable, Void unused) {
			checkType(typeName(variable.getType()));
			variableTypes.put(variable.getName().toString(), typeName(variable.getType()));
			return super.visitVariable(variable, unused);
		}

		@Override
		public Void visitNewClass(NewClassTree newClass, Void unused) {
			checkType(typeName(newClass.getIdentifier()));
			return super.visitNewClass(newClass, unused);
		}

		@Override
		public Void visitMemberSelect(MemberSelectTree memberSelect, Void unused) {
			// A constant or nested class of a declared class, e.g. Literals.ROOT_PATH
			String owner = memberSelect.getExpression().toString();
			if (classes.containsKey(owner) && Character.isUpperCase(owner.charAt(0)) && !"class".contentEquals(memberSelect.getIdentifier())
				&& !(getCurrentPath().getParentPath().getLeaf() instanceof MethodInvocationTree)) {
				String member = memberSelect.getIdentifier().toString();
				if (!declaresField(owner, member) && lookupClass(owner + "." + member) == null) {
					undeclared.add(fileName + ": " + memberSelect);
				}
			}
			return super.visitMemberSelect(memberSelect, unused);
		}

		@Override
		public Void visitMethodInvocation(MethodInvocationTree invocation, Void unused) {
			ExpressionTree select = invocation.getMethodSelect();
			if (select instanceof MemberSelectTree) {
				ExpressionTree target = ((MemberSelectTree) select).getExpression();
				String targetType = null;
				if (target.toString().equals("this")) {
					targetType = classNames.get(classNames.size() - 1);
				}
				else if (target instanceof IdentifierTree) {
					String name = target.toString();
					targetType = variableTypes.containsKey(name) ? variableTypes.get(name) : (classes.containsKey(name) ? name : null);
				}
				else if (target instanceof MemberSelectTree && ((MemberSelectTree) target).getExpression().toString().equals("this")) {
					targetType = variableTypes.get(((MemberSelectTree) target).getIdentifier().toString());
				}
				String method = ((MemberSelectTree) select).getIdentifier() + "/" + invocation.getArguments().size();
				if (targetType != null && lookupClass(targetType) != null && !declaresMethod(lookupClass(targetType), method)) {
					undeclared.add(fileName + ": " + targetType + "." + method);
				}
			}
			return super.visitMethodInvocation(invocation, unused);
		}

		/**
		 * A qualified name of a nested class of a declared class must name a declared class.
		 */
		private void checkType(String type) {
			String outer = StringUtils.substringBefore(type, ".");
			if (type.contains(".") && classes.containsKey(outer) && lookupClass(type) == null) {
				undeclared.add(fileName + ": " + type);
			}
		}
	}

	/**
	 * @return the name of the declared class, or of the nested class that a declared superclass
	 *         declares, that the given name names; null if there is none
	 */
	private String lookupClass(String name) {
		if (classes.containsKey(name)) {
			return name;
		}
		if (name.contains(".")) {
			String outer = lookupClass(StringUtils.substringBeforeLast(name, "."));
			if (outer != null) {
				for (String superclass : hierarchy(outer)) {
					if (superclass != null && classes.containsKey(superclass + "." + StringUtils.substringAfterLast(name, "."))) {
						return superclass + "." + StringUtils.substringAfterLast(name, ".");
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return true if the class or a class that it extends declares the method, or if it extends
	 *         a class that is not declared here
	 */
	private boolean declaresMethod(String className, String method) {
		for (String superclass : hierarchy(className)) {
			if (superclass == null || methods(superclass).contains(method)) {
				return true;
			}
		}
		// Enums and records bring methods of their own
		return method.startsWith("values/") || method.startsWith("valueOf/") || method.startsWith("name/");
	}

	private boolean declaresField(String className, String field) {
		for (String superclass : hierarchy(className)) {
			if (superclass == null || fields(superclass).contains(field)) {
				return true;
			}
		}
		return false;
	}
}
